/*
 * TCP connector that exchanges frames of a 4-byte big-endian length followed by a serialized
 * payload. connect opens the socket and starts a reader thread in run, which polls with a 100 ms
 * timeout, queues each complete incoming frame for recv, sends a keepalive after long silence and
 * flushes the send queue. send queues a frame and flushes it at once, and both paths go through
 * synchronized checksend. close and read errors move the state away from connected, which ends the
 * reader loop.
 */
package com.jalvedex.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;

public final class SocketConnector extends Connector implements Runnable {
  private String host;
  private int port;
  private Socket socket;
  private InputStream socketInput;
  private OutputStream socketOutput;
  private Vector<byte[]> receiveQueue = new Vector<byte[]>();
  private Vector<byte[]> sendQueue = new Vector<byte[]>();
  private Thread reader;

  public SocketConnector(StateListener listener) {
    super(listener);
  }

  /**
   * Each close has its own try, so one failure does not skip the rest; a field is nulled only when
   * its close succeeds.
   */
  protected void _close() {
    try {
      this.socketInput.close();
      this.socketInput = null;
    } catch (Exception e) {
    }

    try {
      this.socketOutput.close();
      this.socketOutput = null;
    } catch (Exception e) {
    }
    
    try {
      this.socket.close();
      this.socket = null;
    } catch (Exception e) {
    }
  }

  protected boolean _connect() {
    boolean rtn = false;
    try {
      this.socket = new Socket(host, port);
      // The short timeout makes blocking reads return every 100 ms, so the reader can check the
      // state, count idle reads and flush pending sends.
      this.socket.setSoTimeout(100);
      this.socketInput = this.socket.getInputStream();
      this.socketOutput = this.socket.getOutputStream();
      rtn = true;
    } catch (SecurityException e) {
    } catch (Exception e) {
    }

    return rtn;
  }

  public void close() {
    // Does nothing when already disconnected; the reader thread sees the state change, leaves its
    // loop and sets state 0 itself.
    if (this.state != 0) {
      try {
        setState(3);
        this._close();
        this.receiveQueue.removeAllElements();
        this.sendQueue.removeAllElements();
        this.host = null;
      } catch (Exception e) {
      }
    }
  }

  public void connect(String host, int port) {
    this.close();
    try {
      // Waits for the previous reader to finish, but not when connect runs on that reader thread,
      // where joining itself would never return.
      if (this.reader != null && this.reader != Thread.currentThread())
        this.reader.join();
    } catch (InterruptedException e) {
    }
    this.host = host;
    this.port = port;
    setState(1);
    if (this._connect()) {
      setState(2);
      this.reader = new Thread(this);
      this.reader.start();
    } else {
      setState(0);
    }
  }

  public byte[] recv() {
    byte[] rtn = null;
    if (this.state != 2) {

    } else {
      try {
        rtn = (this.receiveQueue.size() == 0 ? null : this.receiveQueue.remove(0));
      } catch (Exception e) {
      }
    }

    return rtn;
  }

  public void run() {
    int ret;
    int offset = 0;
    int keepAliveTimes = 0;
    byte[] lengthBytes = new byte[4];
    byte[] buffer = null;
    
    try {
      while (this.state == 2) {
        try {
          if (!this.socket.isConnected()) {
            setState(3);
            break;
          } else {
            keepAliveTimes++;
            ret = 0;
                         
            try {
              if (buffer == null) {
                // offset counts the bytes received so far in the current header or body, since a
                // read may return fewer bytes than asked.
                ret = this.socketInput.read(lengthBytes, offset, 4 - offset);
              } else {
                ret = this.socketInput.read(buffer, offset, buffer.length - offset);
              }
            } catch (SocketTimeoutException e) {
            }

            if (ret < 0) {
              Logger.i("read failed ret=%d, closing the channel", ret);
              setState(3);
              break;
            } else
            if (ret > 0) {	           
              offset += ret;
            
              if (buffer == null) {
                if (offset < 4) {
                  keepAliveTimes = 0;
                } else {
                  // Big-endian decode: bytes 00 00 01 02 give 258. Lengths over 1 MiB or below
                  // zero close the channel; a zero length queues an empty frame with no body read.
                  int length = ((lengthBytes[3] & 0xFF)) + ((lengthBytes[2] & 0xFF) << 8) + ((lengthBytes[1] & 0xFF) << 16) + ((lengthBytes[0] & 0xFF) << 24);
                  if (length > 1024 * 1024 || length < 0) {
                    Logger.i("read package length=%d, closing the channel", length);
                    setState(3);
                    break;
                  }
                  
                  if (length == 0) {
                    this.receiveQueue.add(new byte[0]);
                  } else {
                    buffer = new byte[length];
                  }
                  keepAliveTimes = 0;
                  offset = 0;
                }
              } else
              if (offset >= buffer.length) {
                this.receiveQueue.add(buffer);
			    buffer = null;
                keepAliveTimes = 0;
                offset = 0;
              } else {
                keepAliveTimes = 0;
              }
            }

            // With every read timing out at 100 ms, 600 idle reads is about a minute of silence;
            // any received bytes reset the count.
            if (keepAliveTimes >= 600) {   /* send a keepalive after 600 reads without data */
              Vector<Integer> vector = new Vector<Integer>();
              vector.add(9999);
              send(vector);
              keepAliveTimes = 0;
            }
            checksend();
          }
        } catch (Exception e) {
          Logger.e(e, "other error in run of vSocketConnector");
          setState(3);
          break;
        }
      }
    } catch (Exception e) {
      Logger.e(e, "error in run of vSocketConnector");
    }

    if (this.socket != null) {
      this._close();
    }

    setState(0);
  }

  private synchronized void checksend() {
    if (this.socketOutput == null) {

    } else {
      while (this.sendQueue.size() > 0) {
        byte[] item = this.sendQueue.remove(0);
        try {
          this.socketOutput.write(item);
        } catch (Exception e) {
          // A failed item goes back to the head of the queue and flushing stops, so the next
          // checksend retries it before anything queued later.
          this.sendQueue.add(0, item);
          Logger.e(e, "error in send");
          break;
        }
      }
    }
  }

  /**
   * A null argument sends nothing and only reports whether frames are still waiting. The header
   * and payload are queued in one synchronized call, so no other frame can come between them; a
   * 300-byte payload gets the header 00 00 01 2C.
   */
  public synchronized boolean send(Object obj) {
    if (obj == null)
      return this.sendQueue.size() > 0;

    byte[] payload = Serializer.dumps(obj);
    byte[] lengthHeader = new byte[4];
    int cursor = 0;
    lengthHeader[cursor++] = (byte) (payload.length >> 24);
    lengthHeader[cursor++] = (byte) (payload.length >> 16);
    lengthHeader[cursor++] = (byte) (payload.length >> 8);
    lengthHeader[cursor++] = (byte) (payload.length);
    this.sendQueue.addElement(lengthHeader);
    this.sendQueue.addElement(payload);

    checksend();

    return true;
  }

  public int state() {
    return this.state;
  }
}
