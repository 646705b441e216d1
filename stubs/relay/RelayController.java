/*
 * Stand-in for the Wi-Fi relay controller, the device that the app drives over TCP; it is not
 * the device's firmware. A TCP server on 127.0.0.1 that keeps 8 relays, takes the app's 2-byte
 * commands [port, code] and answers each with one status byte, bit n-1 set while relay n is on:
 * 0x01 toggles relay port, 0x02 switches it on, 0x12 and 0x15 switch it off, 0x04 with port 0
 * switches all off; other commands (the heartbeat [0x0F, 0x18]) change nothing.
 *
 * Run on its own: java -cp target/test-classes relay.RelayController PORT
 */
package relay;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class RelayController {
    private final ServerSocket mServer;
    private final boolean mPrint;
    private final List<byte[]> mCommands = new ArrayList<>();
    private int mRelays;
    private int mClients;

    /** Listens on 127.0.0.1; port 0 takes a free one. Printing shows each command taken. */
    public RelayController(int port, boolean print) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        mPrint = print;
        Thread acceptor = new Thread(this::acceptClients, "relayController");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** The relay status byte as it would be reported now. */
    public synchronized int getRelays() {
        return mRelays;
    }

    /** Every command taken so far, in order. */
    public synchronized List<byte[]> getCommands() {
        return new ArrayList<>(mCommands);
    }

    /** How many connections the app holds open now. */
    public synchronized int getClients() {
        return mClients;
    }

    public void close() throws IOException {
        mServer.close();
    }

    private void acceptClients() {
        try {
            while (true) {
                Socket client = mServer.accept();
                synchronized (this) {
                    mClients++;
                }
                Thread t = new Thread(() -> serve(client), "relayClient");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] command = new byte[2];
            while (true) {
                in.readFully(command);
                out.write(apply(command[0], command[1]));
                out.flush();
            }
        } catch (IOException disconnected) {
            // the app closed the connection
        }
        synchronized (this) {
            mClients--;
        }
    }

    private synchronized int apply(int port, int code) {
        mCommands.add(new byte[] {(byte) port, (byte) code});
        int bit = (port >= 1 && port <= 8) ? 1 << (port - 1) : 0;
        switch (code) {
            case 0x01: mRelays ^= bit; break;
            case 0x02: mRelays |= bit; break;
            case 0x12:
            case 0x15: mRelays &= ~bit; break;
            case 0x04: if (port == 0) mRelays = 0; break;
            default: break;
        }
        if (mPrint) {
            System.out.printf("controller: command [0x%02X, 0x%02X] -> relays 0x%02X%n", port & 0xFF, code & 0xFF, mRelays);
        }
        return mRelays;
    }

    public static void main(String[] args) throws Exception {
        RelayController controller = new RelayController(Integer.parseInt(args[0]), true);
        System.out.println("relay controller stand-in listening on 127.0.0.1:" + controller.getPort());
        Thread.currentThread().join();
    }
}
