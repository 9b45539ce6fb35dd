package velvefen.sicc.communication.united;

/**
 * A piece of a device's data that stands at position() in a frame and is length() bytes long.
 */
public interface UnitedDataInterface {
	public byte[] encode() throws Exception;
	public boolean decode(byte[] data, int position) throws Exception;
	public boolean check();
	public int position();
	public int length();
}
