package mobi.ixtevan.cache;

/**
 * Decides whether a cached entry, described by its Meta, may still be used.
 */
public interface Policy {

	/**
	 * now is the current time in milliseconds, as System.currentTimeMillis().
	 */
	boolean canUse(Meta meta, long now);

	/**
	 * Durations are in milliseconds.
	 */
	static class Factory {

		public static Policy AlwaysUseCache() {
			return new Policy() {

				@Override
				public boolean canUse(Meta meta, long now) {
					return true;
				}
			};
		}

		/**
		 * Usable while the entry, counted from when it was stored, is younger than ms.
		 */
		public static Policy UseCacheWhenAgeLessThan(final long ms) {
			return new Policy() {

				@Override
				public boolean canUse(Meta meta, long now) {
					return now - meta.getDateCreated() < ms;
				}
			};
		}

		/**
		 * Usable while the entry was stored or last read at most ms ago.
		 */
		public static Policy UseCacheWhenLastAccessNotOlderThan(final long ms) {
			return new Policy() {

				@Override
				public boolean canUse(Meta meta, long now) {
					return now - meta.getLastAccess() <= ms;
				}
			};
		}
	}
}
