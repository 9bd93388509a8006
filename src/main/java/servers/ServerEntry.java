package servers;

/**
 * One server of the config. Up, Down and Rw are plain digit strings; empty means the default.
 */
public class ServerEntry {

    private final String name, host, user, pass, up, down, rw;

    public ServerEntry(String name, String host, String user, String pass, String up, String down, String rw) {
        this.name = name;
        this.host = host;
        this.user = user;
        this.pass = pass;
        this.up = up;
        this.down = down;
        this.rw = rw;
    }

    public String getName() { return name; }
    public String getHost() { return host; }
    public String getUser() { return user; }
    public String getPass() { return pass; }
    public String getUp() { return up; }
    public String getDown() { return down; }
    public String getRw() { return rw; }
}
