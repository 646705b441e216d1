/*
 * Owns a TCP connection to the controller on a looper thread of its own. Once the looper is ready
 * it creates SocketHandler and connects; every later command (write, record, play, save, load,
 * delete) arrives as a message and runs one at a time on this thread. Results and status go back
 * to the UI handler as messages. While connected, a separate reader thread polls the input every
 * READ_INTERVAL_MILLISECONDS, and a heartbeat re-posts itself every MONITOR_DELAY_MILLISECONDS.
 * Every write passes through sendData, which spaces writes and, while recording, appends them to
 * the shared sequence that playback later reschedules on the same handler.
 */
package com.pelbebex.ac;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.pelbebex.ac.ATUControlPanelFragment.UiHandler;
import com.pelbebex.ac.recorder.ATUEvent;
import com.pelbebex.ac.recorder.ATUEventSequence;
import com.pelbebex.ac.recorder.ATUEventSequenceInterface;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;

/**
 * Handle the communication to the controller through socket
 */
public class ATUSocketThread extends HandlerThread {

    /**
     * Passed to Socket.connect as its timeout.
     */
    private final static int CONNECTION_TIMEOUT_MILLISECONDS = 1000;
    /**
     * Minimum gap between two writes, enforced in sendData.
     */
    private static final int WRITE_PAUSE_MILLI_SECS = 210;
    /**
     * Heartbeat period; REPLAY_STOP also uses it to reschedule the heartbeat after clearing the
     * queue.
     */
    static final int MONITOR_DELAY_MILLISECONDS = 20000;
    /**
     * Pause of the reader thread between polls.
     */
    static final int READ_INTERVAL_MILLISECONDS = 200;

    private Socket mSocket;
    /**
     * Volatile because it is written on this thread and on the reader thread, and it is read in
     * the reader loop.
     */
    private volatile boolean mConnected;

    private SocketAddress mServerAddress;

    private Handler mUiHandler;
    /**
     * Null until onLooperPrepared runs, so getSocketHandler returns null before the thread has
     * started its looper.
     */
    private Handler mSocketHandler;

    /**
     * Shared by the recorder and the player: startRecorder reinitialises it, loadSequence replaces
     * its contents, and playSequence reads its events.
     */
    private ATUEventSequenceInterface mSequence;

    /**
     * Only changed through handler messages, so it is read and written on this thread alone.
     */
    private boolean mRecording;

    // variables to keep track of last time data written (in milliseconds)
    private long mLastWriteMillis;

    /**
     * Keeps re-posting itself only while connected, so the chain ends on its own after a
     * disconnect.
     */
    private Runnable mMonitor;

    /**
     *
     * @param ip the ip address of the controller
     * @param port the port number
     * @param handler receiving messages
     */
    ATUSocketThread(String ip, int port, Handler handler, Context context) {
        super("socketThread");
        mUiHandler = handler;

        // Built on the caller's thread; InetSocketAddress throws IllegalArgumentException for a
        // port outside 0 to 65535.
        mServerAddress = new InetSocketAddress(ip, port);

        mSequence = new ATUEventSequence(context);

        // initialize runnable for monitoring socket active status
        mMonitor = new Runnable() {
            // heart beat data periodically sent to the controller
            final byte[] heartbeat = new byte[] {0x0F, 0x18};

            @Override
            public void run() {
                if (mConnected) {
                    // The heartbeat is queued as an ordinary write, so it waits behind other
                    // writes, is spaced like them, and is appended to the sequence while
                    // recording.
                    Message msg = mSocketHandler.obtainMessage(SocketHandler.MSG_WHAT_DATA_WRITE);
                    msg.obj = heartbeat;
                    mSocketHandler.sendMessage(msg);
                    mSocketHandler.postDelayed(mMonitor, MONITOR_DELAY_MILLISECONDS);
                }
            }
        };
    }

    @Override
    protected void onLooperPrepared() {
        // create the Handler after looper obj in this thread is ready
        mSocketHandler = new SocketHandler(this, getLooper());
        // Connecting here blocks only this thread, never the caller of start().
        connect();
    }

    /**
     * Runs until mConnected is false. An IOException calls disconnect from this reader thread,
     * which clears the flag and ends the loop. When no bytes are available, nothing is sent to the
     * UI.
     */
    private void readSocketInAnotherThread() {
        new Thread(new Runnable() {
            public void run() {
                while (mConnected) {
                    try {
                        InputStream is = mSocket.getInputStream();

                        byte buffer[] = new byte[is.available()];
                        Message msg = mUiHandler.obtainMessage(UiHandler.MSG_WHAT_SOCKET_DATA);

                        if (buffer.length > 0) {
                            // only the last byte read is kept in the message
                            is.read(buffer);
                            for (int i = 0; i < buffer.length; i++) {
                                // Masking turns the signed byte into 0 to 255; for example 0xF0 is
                                // -16 as a byte and becomes 240.
                                msg.arg1 = 0x00FF & buffer[i];    //convert to unsigned for display
                            }
                            mUiHandler.sendMessage(msg);
                        }
                        // The unqualified sleep is the static Thread.sleep, so it pauses this
                        // reader thread, not the socket thread.
                        sleep(READ_INTERVAL_MILLISECONDS);
                    } catch (IOException e) {
                        disconnect();
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "readingSocket").start();
    }

    public Handler getSocketHandler() {
        return mSocketHandler;
    }

    private void connect()  {
        try {
            // A new Socket is made on every connect, so a CONNECT message after a disconnect
            // starts from a fresh, unclosed socket.
            mSocket = new Socket();
            // Blocks the socket thread up to CONNECTION_TIMEOUT_MILLISECONDS; on failure the UI
            // receives SOCKET_ERROR instead of SOCKET_CONNECTED.
            mSocket.connect(mServerAddress, CONNECTION_TIMEOUT_MILLISECONDS);
            // Must be set before the reader starts, because its loop condition is this flag and it
            // would otherwise exit at once.
            mConnected = true;
            readSocketInAnotherThread();
            mSocketHandler.postDelayed(mMonitor, MONITOR_DELAY_MILLISECONDS);  // add monitor

            Message msgback = mUiHandler.obtainMessage(UiHandler.MSG_WHAT_SOCKET_CONNECTED);
            msgback.sendToTarget();
        } catch (IOException e) {
            Message msgback = mUiHandler.obtainMessage(UiHandler.MSG_WHAT_SOCKET_ERROR);
            msgback.sendToTarget();
            e.printStackTrace();
        }
    }

    /**
     * Worked example: the last write at 1000 ms and now 1100 gives a pause of 110 ms; now 1300
     * gives -90, so there is no pause. The sleep blocks this thread, so queued messages and
     * scheduled replay events wait with it.
     */
    private void sendData(byte[] data) {
        // pause so that at least WRITE_PAUSE_MILLI_SECS pass between writes, leaving the controller processing time
        long currentMillis = SystemClock.uptimeMillis();
        long timeToPause = WRITE_PAUSE_MILLI_SECS - (currentMillis - mLastWriteMillis);
        if (timeToPause > 0) {
            SystemClock.sleep(timeToPause);
        }
        // The time kept is when this write goes out, after the pause, so writes that queue up are
        // spaced as well.
        mLastWriteMillis = SystemClock.uptimeMillis();

        try {
            // When not connected, the bytes are not written but are still recorded if recording is
            // on.
            if (mConnected) {
                mSocket.getOutputStream().write(data);
            }
            if (mRecording) {
                // Only the first two bytes are recorded, so data needs at least two elements; the
                // handler's log line also reads both.
                mSequence.append(data[0], data[1]);
            }
        }
        catch (IOException e) {
            disconnect();
            e.printStackTrace();
        }
    }

    /**
     * Can run on the socket thread through a DISCONNECT message or a write failure, or on the
     * reader thread after a read failure.
     */
    private void disconnect() {
        // Cleared first so the reader loop and heartbeat stop, then pending socket-thread work is
        // dropped after the UI is told SOCKET_DISCONNECTED.
        mConnected = false;
        try {
            mSocket.close();

            Message msgback = mUiHandler.obtainMessage(UiHandler.MSG_WHAT_SOCKET_DISCONNECTED);
            msgback.sendToTarget();

            // Also removes the heartbeat and any scheduled replay events and final turn-off.
            mSocketHandler.removeCallbacksAndMessages(null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void turnOffAll() {
        // Goes through sendData, so it is spaced like any write and is recorded while recording.
        final byte[] data = new byte[] {0x00, 0x04};
        sendData(data);
    }

    @Override
    public boolean quitSafely() {
        // Considering for versions prior to 4.3 (18)
        if(Build.VERSION.SDK_INT >= 18) {
            // On API 18 and later, HandlerThread.quitSafely lets messages already due run before
            // the looper stops.
            return super.quitSafely();
        }
        else {
            // The QUIT message goes behind the messages already due, then Looper.quit drops
            // whatever is still pending, including delayed messages. This path always returns
            // true.
            getSocketHandler().obtainMessage(SocketHandler.MSG_WHAT_QUIT).sendToTarget();
            return true;
        }
    }

    /**
     * The name is trimmed only for the length check; for example "  ab " trims to "ab" (2
     * characters) and is rejected. Any SQLiteException from save is reported as a duplicate name.
     */
    private void saveSequence(String name) {
        // An empty recording reports arg1 -1; a trimmed name shorter than 3 characters reports the
        // empty-name string. Both reply with SEQUENCE_CREATION_ERROR.
        if (mSequence.getSequenceLength() == 0) {
            Message msgback = mUiHandler.obtainMessage(UiHandler.MSG_WHAT_SEQUENCE_CREATION_ERROR);
            msgback.arg1 = -1; // denote empty sequence
            msgback.sendToTarget();
        } else if (name.trim().length() < 3) {
            Message msgback = mUiHandler.obtainMessage(UiHandler.MSG_WHAT_SEQUENCE_CREATION_ERROR);
            msgback.arg1 = R.string.msg_sequence_creation_error_empty_name;
            msgback.sendToTarget();
        } else {
            try{
                mSequence.save(name);

                Message msgback = mUiHandler.obtainMessage(UiHandler.MSG_WHAT_SEQUENCE_CREATED);
                msgback.sendToTarget();
            } catch (SQLiteException e) {
                // sequence name has been taken
                Message msgback = mUiHandler.obtainMessage(UiHandler.MSG_WHAT_SEQUENCE_CREATION_ERROR);
                msgback.arg1 = R.string.msg_sequence_creation_error_duplicated_name;
                msgback.sendToTarget();
            }
        }
    }

    private void playSequence() {
        // Read once and used both as the delay of the final turn-off and as arg1 of
        // PLAYING_STOPPED.
        final int sequenceLength = mSequence.getSequenceLength();
        // Runs synchronously on this thread before the events are scheduled, so playback starts
        // from a known state.
        turnOffAll();

        ArrayList<ATUEvent> eventList = mSequence.getEventList();
        Message msgback = mUiHandler.obtainMessage(UiHandler.MSG_WHAT_PLAYING_STARTED);
        msgback.sendToTarget();

        // schedule actuator actions
        for (final ATUEvent event : eventList) {
            // Each event is delayed by its offset from now. Because sendData still enforces the
            // write gap, events closer together than WRITE_PAUSE_MILLI_SECS go out later than
            // their offsets.
            mSocketHandler.postDelayed(new Runnable() {
                // queue actuator action through socket handler
                @Override
                public void run() {
                    sendData(new byte[] {event.relay, event.flag});
                }
            }, event.offSet);
        }
        // schedule to turn off all actuators
        mSocketHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                turnOffAll();
                Message msgback = mUiHandler.obtainMessage(UiHandler.MSG_WHAT_PLAYING_STOPPED);
                msgback.arg1 = sequenceLength;
                msgback.sendToTarget();
            }
        }, sequenceLength + 1);
    }

    private void startRecorder() {
        // Clears any previous recording; stopRecorder keeps the events, so a later SAVE stores
        // them.
        mSequence.init("");
        mRecording = true;
    }

    private void stopRecorder() {
        mRecording = false;
    }

    private void loadSequence(String sequenceName) {
        mSequence.load(sequenceName);
        Message msgback = mUiHandler.obtainMessage(UiHandler.MSG_WHAT_SEQUENCE_LOADED);
        // The UI receives the loaded length in arg1.
        msgback.arg1 = mSequence.getSequenceLength();
        msgback.sendToTarget();
    }

    private void deleteSequence(){
        mSequence.delete();
        Message msgback = mUiHandler.obtainMessage(UiHandler.MSG_WHAT_SEQUENCE_DELETED);
        msgback.sendToTarget();
    }

    // handler to process socket events
    static class SocketHandler extends Handler {
        /**
         * QUIT is private and is sent only by the quitSafely fallback for older platforms.
         */
        private static final int MSG_WHAT_QUIT = 0x01;
        static        final int MSG_WHAT_CONNECT = 0x02;
        static        final int MSG_WHAT_DISCONNECT = 0x03;
        static        final int MSG_WHAT_DATA_WRITE = 0x04;
        static        final int MSG_WHAT_TURN_OFF_ALL = 0x05;

        static        final int MSG_WHAT_RECORDER_START = 0x0A;
        static        final int MSG_WHAT_RECORDER_STOP  = 0x0B;
        static        final int MSG_WHAT_RECORDER_SAVE  = 0x0C;

        static        final int MSG_WHAT_REPLAY_LOAD    = 0x14;
        static        final int MSG_WHAT_REPLAY_START   = 0x15;
        static        final int MSG_WHAT_REPLAY_STOP    = 0x16;

        static        final int MSG_WHAT_REPLAY_DELETE  = 0x17;

        /**
         * Holds the thread weakly, so the handler does not keep it reachable.
         */
        private WeakReference<ATUSocketThread> mWeakReference;

        public SocketHandler(ATUSocketThread out, Looper loop) {
            super(loop);
            mWeakReference = new WeakReference<ATUSocketThread>(out);
        }

        @Override
        public void handleMessage(Message msg) {
            ATUSocketThread outObject = mWeakReference.get();
            // The handler runs on this thread's looper, so each case executes serially with every
            // other command and scheduled runnable.
            switch (msg.what) {
                case MSG_WHAT_QUIT:
                    ATUUtil.log("SocketThread received QUIT msg");
                    getLooper().quit();
                    break;
                case MSG_WHAT_CONNECT:
                    ATUUtil.log("SocketThread received CONNECT msg");
                    outObject.connect();
                    break;
                case MSG_WHAT_DISCONNECT:
                    ATUUtil.log("SocketThread received DISCONNECT msg");
                    outObject.disconnect();
                    break;
                case MSG_WHAT_DATA_WRITE:
                    // The payload must be a byte array of at least two elements.
                    byte[] data = (byte[])msg.obj;
                    ATUUtil.log("SocketThread received DATA msg ("
                            + Integer.toHexString(data[0]) + ", "
                            + Integer.toHexString(data[1]) + ") ");
                    outObject.sendData(data);
                    break;
                case MSG_WHAT_TURN_OFF_ALL:
                    ATUUtil.log("SocketThread received TURN OFF msg");
                    outObject.turnOffAll();
                    break;

                case MSG_WHAT_RECORDER_START:
                    ATUUtil.log("SocketThread received RECORDER START msg");
                    outObject.startRecorder();
                    break;
                case MSG_WHAT_RECORDER_STOP:
                    ATUUtil.log("SocketThread received RECORDER STOP msg");
                    outObject.stopRecorder();
                    break;
                case MSG_WHAT_RECORDER_SAVE:
                    ATUUtil.log("SocketThread received RECORDER SAVE msg");
                    String name = (String)msg.obj;
                    outObject.saveSequence(name);
                    break;

                case SocketHandler.MSG_WHAT_REPLAY_LOAD:
                    ATUUtil.log("SocketThread received REPLAY LOAD msg");
                    String sequenceName = (String)msg.obj;
                    outObject.loadSequence(sequenceName);
                    break;
                case MSG_WHAT_REPLAY_START:
                    ATUUtil.log("SocketThread received REPLAY START msg");
                    outObject.playSequence();
                    break;
                case MSG_WHAT_REPLAY_STOP:
                    ATUUtil.log("SocketThread received REPLAY STOP msg");
                    // Clearing the queue cancels the replay's remaining scheduled events and its
                    // own final turn-off, and also the heartbeat, which is scheduled again.
                    removeCallbacksAndMessages(null); // clear event queue
                    // Re-posted even when disconnected; the monitor then checks mConnected and
                    // stops.
                    postDelayed(outObject.mMonitor, MONITOR_DELAY_MILLISECONDS);
                    outObject.turnOffAll();
                    break;

                case MSG_WHAT_REPLAY_DELETE:
                    ATUUtil.log("SocketThread received DELETE SEQUENCE msg");
                    outObject.deleteSequence();
                    break;
                default:
                    ATUUtil.log("SocketThread received UNKNOWN msg");
                    break;
            }
        }
    }
}
