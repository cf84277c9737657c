// Stand-in for the CAReward SDK (a reward-ad service, not served by any registry): the
// advertising-id acknowledgement RewardLauncher reads, under the names it reads.
package jp.co.CAReward_Ack;

public class d {
    /** 1 when the advertising id was acknowledged. */
    public int a;
    /** true when ad tracking is limited (the id must not be sent). */
    public boolean b;
    /** the advertising id. */
    public String c;
}
