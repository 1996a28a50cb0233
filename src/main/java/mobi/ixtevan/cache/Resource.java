/*
 * Mutable cache entry that pairs a resource string and a location string with the three Meta
 * values. It can be filled from explicit numbers or from another Meta, for example a Meta.Builder
 * result. updateMeta can replace the three values later without touching the resource or location.
 */
package mobi.ixtevan.cache;

class Resource implements Meta {

	private String resource;
	private String location;
	private long size;
	private long lastAccess;
	private long dateCreated;

	public Resource(String resource, String location, long size,
			long lastAccess, long dateCreated) {
		this.resource = resource;
		this.location = location;
		this.size = size;
		this.lastAccess = lastAccess;
		this.dateCreated = dateCreated;
	}

	/**
	 * With a null meta, size, last access and creation time stay at 0.
	 */
	public Resource(String resource, String location, Meta meta) {
		this.resource = resource;
		this.location = location;
		updateMeta(meta);
	}

	@Override
	public long getDateCreated() {
		return dateCreated;
	}

	@Override
	public long getLastAccess() {
		return lastAccess;
	}

	public String getLocation() {
		return location;
	}

	public String getResource() {
		return resource;
	}

	@Override
	public long getSize() {
		return size;
	}

	public void setDateCreated(long dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setLastAccess(long lastAccess) {
		this.lastAccess = lastAccess;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * A null meta leaves the current values unchanged. Otherwise all three values are overwritten
	 * together, so they never come from two different sources.
	 */
	public void updateMeta(Meta meta) {
		if (meta != null) {
			this.size = meta.getSize();
			this.lastAccess = meta.getLastAccess();
			this.dateCreated = meta.getDateCreated();
		}
	}
}
