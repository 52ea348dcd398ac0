package standin;

/**
 * Points the app's fixed outside addresses at a running stand-in server, through the settings the
 * app reads at each site (Java system properties whose default is the code's own address).
 */
public final class StandIn {

    private StandIn() {
    }

    public static void pointAppAtServer(StandInServer server) {
        System.setProperty("milador.api.url", server.url() + "/api/");
        System.setProperty("milador.socket.host", "127.0.0.1");
        System.setProperty("milador.socket.port", "" + server.socketPort());
        System.setProperty("milador.location.socket.host", "127.0.0.1");
        System.setProperty("milador.google.url", server.url());
        System.setProperty("milador.s3.url", server.url());
        System.setProperty("milador.midtier.url", server.url());
        System.setProperty("standin.facebook.url", server.url() + "/facebook"); // read by FacebookStandIn's shadows
    }

    /** Runs the server alone, for trying it by hand with curl. */
    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0, PushServer.PORT);
        System.out.println("stand-in server at " + server.url() + ", push socket on port " + server.socketPort());
        Thread.currentThread().join();
    }
}
