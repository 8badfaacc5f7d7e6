/*
 * Holds a key, value and tag, though only the key can be read back, and toString returns it.
 */
package pro.sytelor.andromeda;

public class Options {

	private String key;
	private String value;
	private String tag;

	public String getKey(){
		return this.key;
	}

	/**
	 * Each setter returns this, so calls can be chained.
	 */
	public Options setKey(String key) {
		this.key = key;
		return this;
	}

	public Options setValue(String value) {
		this.value = value;
		return this;
	}

	public Options setTag(String tag) {
		this.tag = tag;
		return this;
	}

	@Override
	public String toString() {
		return this.getKey();
	}

}
