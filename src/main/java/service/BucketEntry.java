package service;

// A gallery folder: its id, its name and one photo to show on its tile.
// Folders are told apart by name, the column the folder's photos are queried by.
public class BucketEntry {

	public int id;
	public String name;
	public String path;

	public BucketEntry(int id, String name, String path) {
		this.id = id;
		this.name = name;
		this.path = path;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BucketEntry && String.valueOf(name).equals(String.valueOf(((BucketEntry) o).name));
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode();
	}
}
