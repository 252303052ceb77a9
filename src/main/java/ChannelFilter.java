import java.util.Vector;

/**
 * Filters the channels of the component list by their channel type
 * (1 = free, 2 = subscribed, 3 = demo); the twin of ConnectionFilter.
 */
public class ChannelFilter {
	Channel clist[];

	public ChannelFilter(Channel[] newlist) {
		clist = newlist;
	}

	/**
	 * Null entries are skipped. An empty array is returned when nothing matches.
	 */
	public Channel[] getChannelOfType(int aType) {
		Vector chlist = new Vector();
		for (int i = 0; i < clist.length; i++) {
			if (clist[i] != null && clist[i].getChannelType() == aType)
				chlist.addElement(clist[i]);
		}
		Channel[] channelarr = new Channel[chlist.size()];
		chlist.copyInto(channelarr);
		return channelarr;
	}
}
