/*
 * Describes a cached item by size, creation time and last access time. Its Builder starts from an
 * existing Meta and lets any of the three values be overwritten before build.
 */
package mobi.ixtevan.cache;

public interface Meta {

	long getDateCreated();
	long getLastAccess();
	long getSize();
	
	class Builder {
		
		long size;
		long dateCreated;
		long lastAccess;
		
		/**
		 * meta must be non-null, since all three of its values are read at once.
		 */
		public Builder(Meta meta) {
			this.dateCreated = meta.getDateCreated();
			this.size = meta.getSize();
			this.lastAccess = meta.getLastAccess();
		}
		
		public Meta build() {
			// The returned object reads the builder's fields on every call rather than copying
			// them. Setter calls on this builder after build therefore also change what it
			// reports.
			return new Meta() {
				
				@Override
				public long getSize() {
					return size;
				}
				
				@Override
				public long getLastAccess() {
					return lastAccess;
				}
				
				@Override
				public long getDateCreated() {
					return dateCreated;
				}
			};
		}

		public Builder setDateCreated(long dateCreated) {
			this.dateCreated = dateCreated;
			return this;
		}
		
		public Builder setLastAccess(long lastAccess) {
			this.lastAccess = lastAccess;
			return this;
		}
		
		public Builder setSize(long size) {
			this.size = size;
			return this;
		}
	}
}
