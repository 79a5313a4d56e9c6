/*
 * Four int fields: unit, gift, isfull and isdoll.
 */
package unnamed;

public class SignStatus {
    public int unit;
    public int gift;
    public int isfull;
    public int isdoll;
}
