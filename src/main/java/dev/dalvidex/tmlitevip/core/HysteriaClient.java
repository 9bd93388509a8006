/*
 * Runs a Hysteria proxy client as a native child process on a background thread, and reports
 * progress through the shared VpnSettings instance and JxStatus. run() waits for an active network
 * and resolves the main server to its first IPv4 address. It then builds a JSON client config from
 * settings and static defaults, writes a CA certificate and the encoded config into the app files
 * directory, starts the native binary and blocks until it exits. Two reader threads pass each
 * output line to one listener, which logs it and reacts to retry, running and auth-error messages.
 * interrupt() and stopAll() tear down the readers, the process and the config file, while the
 * stopped, connecting and reconnecting flags keep run() from starting an overlapping attempt.
 */
package dev.dalvidex.tmlitevip.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import brand.BrandConfig;

import app.config.PortConfig;

import app.settings.VpnSettings;

import util.ConfigCodec;
import app.util.StringUtil;

import dev.dalvidex.tmlitevip.fragment.JxStatus;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class HysteriaClient extends Thread {
    public static String encodedPrimary = "\uD83D\uDE31\uD83D\uDE18\uD83D\uDE0D\uD83D\uDE01\uD83D\uDE0D\uD83D\uDE01\uD83D\uDE0D\uD83D\uDE1B\uD83D\uDE0D\uD83D\uDE06\uD83D\uDE06\uD83D\uDE0E\uD83D\uDE05\uD83D\uDE21\uD83D\uDE05\uD83D\uDE21"+ BrandConfig.middle+"\uD83D\uDE05\uD83D\uDE21\uD83D\uDE31\uD83D\uDE02\uD83D\uDE0D\uD83D\uDE1B\uD83D\uDE31\uD83D\uDE0B\uD83D\uDE05\uD83D\uDE21\uD83D\uDE31\uD83D\uDE02\uD83D\uDE0D\uD83D\uDE1B\uD83D\uDE0D\uD83D\uDE1B\uD83D\uDE06\uD83D\uDE21\uD83D\uDE31\uD83D\uDE0E\uD83D\uDE0D\uD83D\uDE06\uD83D\uDE31\uD83D\uDE21\uD83D\uDE31\uD83D\uDE41\uD83D\uDE06\uD83D\uDE16"+ BrandConfig.tail;
    public static String encodedSecondary = "\uD83D\uDE31\uD83D\uDE18\uD83D\uDE0D\uD83D\uDE01\uD83D\uDE0D\uD83D\uDE01\uD83D\uDE0D\uD83D\uDE1B\uD83D\uDE0D\uD83D\uDE06\uD83D\uDE06\uD83D\uDE0E\uD83D\uDE05\uD83D\uDE21\uD83D\uDE05\uD83D\uDE21"+ BrandConfig.middle+"\uD83D\uDE05\uD83D\uDE21\uD83D\uDE31\uD83D\uDE02\uD83D\uDE0D\uD83D\uDE1B\uD83D\uDE31\uD83D\uDE0B\uD83D\uDE05\uD83D\uDE21\uD83D\uDE31\uD83D\uDE02\uD83D\uDE31\uD83D\uDE41\uD83D\uDE31\uD83D\uDE01\uD83D\uDE0D\uD83D\uDE05\uD83D\uDE31\uD83D\uDE21\uD83D\uDE31\uD83D\uDE0B\uD83D\uDE31\uD83D\uDE01\uD83D\uDE05\uD83D\uDE21\uD83D\uDE31\uD83D\uDE01\uD83D\uDE31\uD83D\uDE04\uD83D\uDE0D\uD83D\uDE31\uD83D\uDE31\uD83D\uDE0B\uD83D\uDE31\uD83D\uDE06\uD83D\uDE31\uD83D\uDE04";
    /**
     * certFile and configFile are recreated on each attempt inside run(); configFile is the one
     * stopAll() deletes.
     */
    private File binaryFile, configFile, certFile;
    /**
     * The native client process; null when none has been started, and reset to null by stopAll()
     * after destroy().
     */
    private Process process;
    private LineReaderThread outputReader, errorReader;
    private String filesDir;
    private Context context;
    private Handler handler;
    private StatusListener statusListener;
    private TrafficListener trafficListener;
    private ConfigListener configListener;
    private ReconnectListener reconnectListener;

    /**
     * Ends the outer loop of run(). interrupt() sets it from a helper thread, so run() may see it
     * slightly after interrupt() returns; each new connect attempt clears it again.
     */
    private boolean stopped = false;
    private boolean connecting = false;
    /**
     * run() returns at once if either flag is set; reconnecting is claimed before the 1 s settle
     * pause and cleared when an attempt begins or a pause is interrupted.
     */
    public boolean reconnecting = false;

    private String serverIp,serverEndpoint,authString,obfsMode,listenAddress,certPath;

    public void setConfigListener(ConfigListener listener){
        configListener = listener;
    }

    public void setReconnectListener(ReconnectListener listener){
        reconnectListener = listener;
    }

    public void setTrafficListener(TrafficListener listener){
        trafficListener = listener;
    }

    public void setStatusListener(StatusListener listener){
        statusListener = listener;
    }

    private String statusText = "";
    private String upMbps, downMbps, serverHost, retryCount, recvWindowConn, recvWindow, hopInterval, idleTimeout;
    /**
     * Numbers are kept as strings because they go into the JSON template through %s; 107374182400
     * is 100 × 1024³, so recv_window is 100 GiB in bytes.
     */
    public static String protocolMode = "1", authMode = "1", maxRecvWindowDefault = "107374182400", upMbpsDefault = "2", downMbpsDefault = "4", maxRecvWindowConnDefault = "107374182400";
    /**
     * listenPort parses PortConfig.port once at class load, so a non-numeric value there makes
     * class initialization fail with NumberFormatException.
     */
    public static int listenPort = Integer.valueOf(PortConfig.port), connectTimeoutMs = 10000, readTimeoutMs = 15000;
    public static String appId = "YOUR_APP_ID";

    /**
     * filesDir is captured once, so the cert and config paths used in run() all lie in the app's
     * private files directory.
     */
    public HysteriaClient(Handler handler, Context context) {
        this.context = context;
        this.handler = handler;
        filesDir = context.getFilesDir().getPath();
    }

    public static Inet4Address firstIpv4Address(InetAddress[] addresses) {
        for (InetAddress address : addresses)
            if (address instanceof Inet4Address)
                return (Inet4Address) address;
        return null;
    }

    /**
     * Also true while a network is still connecting, so run() can go ahead before the link carries
     * traffic.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Replaces the file with the content plus a line separator. It returns false and prints the
     * trace only if opening fails, because PrintWriter reports write errors only through
     * checkError(). A false result makes run() skip starting the process.
     */
    private boolean writeTextFile(File file, String content) {
        try {
            PrintWriter writer = new PrintWriter(file);
            writer.println(content);
            writer.flush();
            writer.close();
            return true;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return false;
    }
    @Override
    public void interrupt(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                stopped = true;
                stopAll();
                VpnSettings.sharedInstance.setSniLogs("HTTP Interrupted...");
                try{
                    Thread.sleep(1000);
                }catch (InterruptedException ee){
                }
            }
        });
        thread.start();
        super.interrupt();
    }

    /**
     * Each resource is null-checked and nulled after release, so a second call only logs again.
     * The readers are interrupted before the process is destroyed, and the config file is removed
     * because it holds the encoded credentials.
     */
    public void stopAll() {
        JxStatus.log("Thread Stopped");
        if(outputReader != null) {
            outputReader.interrupt();
            outputReader = null;
        }
        if(errorReader != null){
            errorReader.interrupt();
            errorReader = null;
        }

        if (process != null) {
            process.destroy();
            process = null;
        }
        if (configFile != null && configFile.exists()) {
            configFile.delete();
        }
    }

    @Override
    public void run() {
        // passes counts rounds of the outer loop; from the second round on, a 500 ms pause comes
        // before each attempt.
        int passes = 0;
        while (!stopped) {
            try {
                // With no active network, passes is bumped and the check repeats. Once a network
                // returns, passes > 0 adds the 500 ms pause before connecting.
                if (!isNetworkAvailable(context)) {
                    VpnSettings.sharedInstance.setSniLogs("HTTP No Network Detected 1");
                    passes++;
                    continue;
                }
                if(passes > 0) {
                    try {
                        Thread.sleep(500);
                    }catch (InterruptedException ee){
                        return;
                    }
                }
                // These checks make run() exit rather than start a second overlapping attempt;
                // after them, reconnecting is claimed for this attempt.
                if(connecting) return;
                if(stopped) return;
                if (reconnecting) return;
                reconnecting = true;
                VpnSettings.sharedInstance.setSniLogs("HTTP UDP Starting Reconnect");
                // An interrupt during the settle pause clears reconnecting so that a later run can
                // claim it.
                try{Thread.sleep(1000);}catch (InterruptedException ee){
                    reconnecting = false;
                    return;
                }
                // A successful start, a host with no IPv4 address or a write failure leaves through
                // return. An exception while preparing sleeps 3 s and tries again.
                while (true) {

                    if(stopped) {
                        reconnecting = false;
                        return;
                    }

                    connecting = true;
                    VpnSettings.sharedInstance.setSniLogs("HTTP UDP Start Connecting");

                    try {
                            // The flags are reset as soon as an attempt begins, stopped included,
                            // so an earlier stop checked above does not end this attempt.
                            connecting = false;
                            reconnecting = false;
                            stopped = false;
                            VpnSettings.sharedInstance.setSniLogs("HTTP UDP Starting");
                            String config;

                            String jxBin = "libognapodsiya.so",
                                    caCert = "-----BEGIN CERTIFICATE-----MIIEszCCA5ugAwIBAgIJAIADOyhN+RJ9MA0GCSqGSIb3DQEBCwUAMIGXMQswCQYDVQQGEwJQSDENMAsGA1UECBMEQ0VCVTENMAsGA1UEBxMEQ0VCVTENMAsGA1UEChMEQ2VidTEWMBQGA1UECxMNU3Ryb25nVlBOVGVhbTEQMA4GA1UEAxMHQ2VidSBDQTEPMA0GA1UEKRMGc2VydmVyMSAwHgYJKoZIhvcNAQkBFhFkZXZAc3Ryb25nLXZwbi50azAeFw0xODAzMTAxMTUxNTJaFw0yODAzMDcxMTUxNTJaMIGXMQswCQYDVQQGEwJQSDENMAsGA1UECBMEQ0VCVTENMAsGA1UEBxMEQ0VCVTENMAsGA1UEChMEQ2VidTEWMBQGA1UECxMNU3Ryb25nVlBOVGVhbTEQMA4GA1UEAxMHQ2VidSBDQTEPMA0GA1UEKRMGc2VydmVyMSAwHgYJKoZIhvcNAQkBFhFkZXZAc3Ryb25nLXZwbi50azCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKtZLyRX4YLUzesvxqBjd/54ntTRh8v4nPuwatRZogcO9u75asHnUjuEu36ZJAN7mfeaxFRfua78YislDL2WnDnXvrspXmZdcyVtxpu2P/kA9WPqBq4PsVY9sr5hViM8dsED98h3Eux3V5qFZFnJMuKYFHLCyRa4SYt26G06ZH0fEVQTM1wZGOZPUZw7QxbziN23oJerDYDCmJdNb18QVGn19ZEzFaT7lvAt8YTrzJLB6IviAWVIhIulpPG1SqeN6VGMWyRHfZN34AmvxaP4ecj+gJp/7eKHztInRsuEY6dC5l7b67OKMHMu1JLmxItKaavBBwf0nkl+moTlDkvOuAMCAwEAAaOB/zCB/DAdBgNVHQ4EFgQUDKmuS4YYv4ctZYUtjsRJ4ih18AAwgcwGA1UdIwSBxDCBwYAUDKmuS4YYv4ctZYUtjsRJ4ih18AChgZ2kgZowgZcxCzAJBgNVBAYTAlBIMQ0wCwYDVQQIEwRDRUJVMQ0wCwYDVQQHEwRDRUJVMQ0wCwYDVQQKEwRDZWJ1MRYwFAYDVQQLEw1TdHJvbmdWUE5UZWFtMRAwDgYDVQQDEwdDZWJ1IENBMQ8wDQYDVQQpEwZzZXJ2ZXIxIDAeBgkqhkiG9w0BCQEWEWRldkBzdHJvbmctdnBuLnRrggkAgAM7KE35En0wDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQsFAAOCAQEAeOVmZmtBIExLMTqPu5vuMsMq+upc2IRCfZWfKjK/ivA+AEq/PlyHmhyXIIi3PjGL8c78yHPyZO1jbbBxOvWHdaYZcQI30OtcQGnVhZKVpQZWmd8FD/cogWbZiXppiEAsdhKlK/rnx/cg/hcLPKdVf27pnRMWnTgL5gMSGdkLHhz9a4JWNVz+DV3UUw2Yd+3XksUz4IsjvSbGVb43A4OPQ0SyyVjJA4Y3A+fwqYNC9ePy9vLpo8cQgCempOlewJdDWcs52Wy4PJA0sWnPvjILngzAF0v7GHaEx1le5kVG23Tj//kd+2r9fep/3jaHcX33Pw7IQqA4whnohvTfcLZnUA==-----END CERTIFICATE-----";
                                   certFile = new File(filesDir, "jx.ca.crt");
                           try{
                               serverHost = "";
                               serverHost = VpnSettings.sharedInstance.getMainServer();
                               // Defaults to an empty array, so if the lookup throws
                               // UnknownHostException, firstIpv4Address gets no entries and
                               // returns null.
                               InetAddress addresses[] = new InetAddress[0];
                               try {
                                   addresses = InetAddress.getAllByName(serverHost);
                               } catch (UnknownHostException e) {
                                   e.printStackTrace();
                               }
                               try {
                                   // A null from firstIpv4Address throws NullPointerException
                                   // here, and that case interrupts this client and leaves run().
                                   // Any other exception leaves serverIp at its value from an
                                   // earlier attempt.
                                   serverIp  = firstIpv4Address(addresses).getHostAddress();
                               }catch (Exception ee){
                                   ee.printStackTrace();
                                   // no IPv4 address was resolved for the server
                                   if(ee instanceof NullPointerException){
                                       interrupt();
                                       return;
                                   }
                               }
                               serverEndpoint = serverIp+":20000-50000";
                               obfsMode = "YOUR_SECRET";
                               // Credentials are the decrypted default user and password joined by
                               // a colon.
                               authString = StringUtil.decryptString(VpnSettings.sharedInstance.getDefaultUser())+":"+StringUtil.decryptString(VpnSettings.sharedInstance.getDefaultPass());
                               if(authString.isEmpty()) authString = "YOUR_SECRET";

                               // up_mbps, down_mbps and recv_window_conn go into the JSON
                               // unquoted, so each setting must already be a bare number string,
                               // or the written config is not valid JSON.
                               upMbps = VpnSettings.sharedInstance.getUpMbps();
                               downMbps = VpnSettings.sharedInstance.getDownMbps();
                               retryCount = "5";
                               recvWindowConn = VpnSettings.sharedInstance.getRw();
                               recvWindow = maxRecvWindowDefault;
                               hopInterval = "120";
                               idleTimeout = "60";
                               // The local HTTP proxy binds only to loopback on listenPort, so
                               // only clients on this device can reach it.
                               listenAddress = "127.0.0.1:" + listenPort;
                               certPath = certFile.getAbsolutePath();
                               // There are twelve %s slots, filled in the order of the twelve
                               // arguments below. Values are inserted without JSON escaping, so
                               // none of them may contain a double quote or a backslash.
                               String jxConfigJson = "{\n  \"server\": \"%s\",\n  \"obfs\": \"%s\",\n  \"auth_str\": \"%s\",\n  \"up_mbps\": %s,\n  \"down_mbps\": %s,\n  \"retry\": %s,\n  \"retry_interval\": 1800,\n  \"http\": {\n    \"listen\": \"%s\",\n \"timeout\":300 \n  },\n  \"insecure\": false,\n  \"ca\": \"%s\",\n  \"recv_window_conn\": %s,\n  \"recv_window\": %s,\n  \"hop_interval\": %s,\n  \"idle_timeout\": %s,\n  \"handshake_timeout\": 10,\n  \"disable_mtu_discovery\": false,\n \"resolver\": \"udp://1.1.1.1:53\",\n \"resolve_preference\": \"64\",\n  \"quit_on_disconnect\": false,\n \"lazy_start\": false,\n \"fast_open\": false \n}";
                                config = String.format(jxConfigJson,
                                       serverEndpoint, obfsMode, authString, upMbps, downMbps, retryCount, listenAddress, certPath, recvWindowConn, recvWindow, hopInterval, idleTimeout);

                               configFile = new File(filesDir, "jx.json");
                               // The certificate is written first, so the ca path named in the
                               // config exists when the binary reads it. The config is stored in
                               // ConfigCodec form and its path is passed through
                               // ConfigCodec.encodePath. If either write fails, the code falls
                               // through to the return below without starting anything.
                               if (writeTextFile(certFile, caCert) && writeTextFile(configFile, ConfigCodec.encode(config))) {
                                   // The binary is named as a .so so that Android installs it in
                                   // nativeLibraryDir, from where the app can execute it.
                                   binaryFile = new File(context.getApplicationInfo().nativeLibraryDir, jxBin);
                                   String[] cmd = {binaryFile.getAbsolutePath(), "client", "--config", ConfigCodec.encodePath(configFile.getAbsolutePath())};
                                   LineReaderThread.LineListener listener = new LineReaderThread.LineListener() {
                                       @Override
                                       public void onLine(String line) {
                                               JxStatus.log(line);
                                           // Each line overwrites the payload log with the
                                           // getEPolipo() text, this line and the full config, so
                                           // only the latest line is kept.
                                           VpnSettings.sharedInstance.setPayloadLogs(VpnSettings.sharedInstance.getEPolipo()+"\n"+line+"\nHTTP: "+config+"\n");
                                               // Retry lines return before the auth check. Only a
                                               // line that also contains "retry:2" tears this
                                               // client down and asks the reconnect listener to
                                               // reconnect, and nothing happens when no listener is
                                               // set.
                                               if(line.contains("Retrying")){
                                                   if(!line.contains("retry:2")){
                                                       return;
                                                   }
                                                   if(reconnectListener != null){
                                                       interrupt();
                                                       reconnectListener.onReconnect();
                                                   }
                                                   return;
                                               }else if(line.contains("running")){
                                                   VpnSettings.sharedInstance.setSniLogs("Connected");
                                               }
                                               // Stops the process and readers, marks HTTP validity
                                               // as AuthError and then interrupts this thread,
                                               // which makes run() leave waitFor().
                                               if(line.contains("auth error")){
                                                   JxStatus.log("<font color='red'><strong>Authentication failed, invalid password/expired/may logged-in on another device</strong></font>");
                                                   stopAll();
                                                   VpnSettings.sharedInstance.setHttpValidity("AuthError");
                                                   interrupt();
                                               }
                                       }
                                   };

                                   try {
                                       // redirectErrorStream(true) merges stderr into stdout, so
                                       // errorReader sees an immediately empty stream and
                                       // outputReader carries every line.
                                       process = new ProcessBuilder().command(cmd).redirectErrorStream(true).start();
                                       outputReader = new LineReaderThread(process.getInputStream(), listener);
                                       errorReader = new LineReaderThread(process.getErrorStream(), listener);
                                       outputReader.start();
                                       errorReader.start();
                                       // Blocks until the binary exits or this thread is
                                       // interrupted; either way run() then returns, and no
                                       // further attempt starts on this thread.
                                       process.waitFor();
                                       return;
                                   } catch (IOException | InterruptedException ee) {
                                       ee.printStackTrace();
                                       // An interrupt during waitFor() reaches here, and the child
                                       // is destroyed so it does not outlive the thread.
                                       if (process != null) process.destroy();
                                       return;
                                   }
                               }
                               return;
                            }catch (Exception ee){
                                // An exception while preparing, such as one from settings or
                                // decryption, logs a disconnect, clears connecting and retries
                                // after 3 s; interrupting that pause ends run().
                                VpnSettings.sharedInstance.setSniLogs("HTTP UDP Disconnected");
                                connecting = false;
                                try {
                                    Thread.sleep(3000);
                                }catch (InterruptedException e){
                                    reconnecting = false;
                                    return;
                                }

                            }
                    }catch (Exception ee){
                        // An exception escaping the attempt body sets the socks status to
                        // Disconnected and, after 500 ms, breaks back to the outer network-check
                        // loop.
                        VpnSettings.sharedInstance.setSocksStat("Disconnected");
                        try {
                            Thread.sleep(500);
                        }catch (InterruptedException e){
                            return;
                        }
                        break;
                    }
                }
            }catch (Exception ee){
                // After a 500 ms pause, passes is bumped and the outer loop checks the network
                // again.
                VpnSettings.sharedInstance.setSocksStat("Disconnected");
                try {
                    Thread.sleep(500);
                }catch (InterruptedException e){
                    return;
                }
            }
            passes++;
        }
    }

    /**
     * The only one of these interfaces with a method; the output listener calls it after this
     * client has been interrupted.
     */
    public interface ReconnectListener{
        void onReconnect();
    }

    public interface StatusListener{
    }

    public interface ConfigListener{
    }

    public interface TrafficListener{
    }
}
