// Stand-in for the CAReward SDK (a reward-ad service, not served by any registry): the media
// settings RewardLauncher reads, under the names it reads.
package jp.co.CAReward_Ack;

public class e {
    /** The current media settings. */
    public static final e s = new e();
    /** The app key. */
    public static String e;

    /** The user id. */
    public String b;
    /** The media id. */
    public String d;
}
