/*
 * Holds one series' playback and download settings as received from JSON; seriesID ties it to a
 * series. The boxed Boolean and Integer fields can be null, and toString prints such values as
 * "null".
 */
package fm.player.data.io.models;

public class SeriesSetting extends TypeableResource {

	public String seriesID;
	
	public String speed;

	public Boolean skip;
	
	public Boolean reduce;
	
	public Boolean boost;
	
	public Boolean useCustomAudio;
	
	public String order;

	public Integer rank;

	public Integer playedUntil;

	public Boolean notify;

	public Archived archived;
	
	public String downloadOrder;

	/**
	 * Lists the settings one per line as "name: value". seriesID and archived are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("speed: ").append(speed).append("\n");
		sb.append("skip: ").append(skip).append("\n");
		sb.append("reduce: ").append(reduce).append("\n");
		sb.append("boost: ").append(boost).append("\n");
		sb.append("useCustomAudio: ").append(useCustomAudio).append("\n");
		sb.append("rank: ").append(rank).append("\n");
		sb.append("playedUntil: ").append(playedUntil).append("\n");
		sb.append("notify: ").append(notify).append("\n");
		sb.append("order: ").append(order).append("\n");

		sb.append("downloadOrder: ").append(downloadOrder).append("\n");
		
		return sb.toString();
	}
}
