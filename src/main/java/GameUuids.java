/*
 * Holds the 128-bit UUID that the game's Bluetooth service search looks for.
 */
import javax.bluetooth.UUID;

public interface GameUuids
{
	public static final UUID gameUuid = new UUID("F0E0D0C0B0A000908070605040302010", false);

	public static final boolean initialized = initialize();

	static boolean initialize()
	{
		new UUID(256L);
		return true;
	}
}
