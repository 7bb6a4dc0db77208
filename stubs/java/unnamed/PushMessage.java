// Stand-in for the WeCloud push SDK's message type.
package unnamed;

public class PushMessage {
    public long id;
    public String title;
    public String text;
    public String data;
    public int time;
    public String type;
    public int level;
}
