/*
 * Owns the PapayaThread connection and two registries: command handlers keyed by command number,
 * and connection listeners. start() creates the thread and close() stops and drops it. The send
 * methods pass commands to it only while it exists. Incoming commands go through dispatchCmd to
 * the one handler registered for that number, and connection changes go through the fire methods
 * to every listener. Handlers and listeners that also implement HandlerThreadDelegate are posted
 * with DisplayUtil.runInHandlerThread; all others are called on the caller's thread.
 */
package com.jalvedex.core;

import android.graphics.Paint;

import com.jalvedex.Papaya;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ConnectionManager
{
  private boolean background = true;
  private final HashMap<Integer, CmdHandler> cmdHandlers = new HashMap<>(100);
  private final DelegateList<ConnectionListener> connectionDelegates = new DelegateList<>(8);
  private PapayaThread connection;

  public final void addConnectionDelegate(ConnectionListener listener)
  {
    if (listener != null)
    {
      synchronized (this.connectionDelegates)
      {
        if (!this.connectionDelegates.contains(listener))
          this.connectionDelegates.add(listener);
      }
    }
  }

  public final void cancelDisconnectTask()
  {
    TaskManager.cancelTask(null);
  }

  public final void close()
  {
    if (this.connection != null)
      this.connection.stopped = true;
    // stopped is set before the connecter is closed, so isRunning already reports false while the
    // close runs.
    if ((this.connection != null) && (this.connection.connecter != null))
    {
      this.connection.connecter.close();
      this.connection.connecter = null;
    }
    this.connection = null;
  }

  public final boolean dispatchCmd(int cmd, final Vector response)
  {
    final CmdHandler handler;
    // The map lock is held only for the lookup and the handler runs after it is released, so other
    // threads registering commands do not wait for a handler.
    synchronized (this.cmdHandlers)
    {
      handler = this.cmdHandlers.get(cmd);
    }
    if (handler != null)
    {
      // handlers marked as HandlerThreadDelegate are invoked on the handler thread
      if ((handler instanceof HandlerThreadDelegate))
        DisplayUtil.runInHandlerThread(new Runnable()
        {
          public final void run()
          {
            handler.handleServerResponse(response);
          }
        });
      else
        handler.handleServerResponse(response);
      // True means a handler was found; a posted handler may not have run yet.
      return true;
    }
    return false;
  }

  public final void fireConnectionEstablished()
  {
    // Listeners are called while the list lock is held, so adding or removing a listener from
    // another thread waits until every direct call returns.
    synchronized (this.connectionDelegates)
    {
      int count = this.connectionDelegates.size();
      for (int i = 0; i < count; i++)
      {
        final ConnectionListener listener = this.connectionDelegates.get(i);
        if (listener != null)
          if ((listener instanceof HandlerThreadDelegate))
            DisplayUtil.runInHandlerThread(new Runnable()
            {
              public final void run()
              {
                listener.onConnectionEstablished();
              }
            });
          else
            listener.onConnectionEstablished();
      }
    }
  }

  public final void fireConnectionLost()
  {
    synchronized (this.connectionDelegates)
    {
      int count = this.connectionDelegates.size();
      for (int i = 0; i < count; i++)
      {
        final ConnectionListener listener = this.connectionDelegates.get(i);
        if (listener != null)
          if ((listener instanceof HandlerThreadDelegate))
            DisplayUtil.runInHandlerThread(new Runnable()
            {
              public final void run()
              {
                listener.onConnectionLost();
              }
            });
          else
            listener.onConnectionLost();
      }
    }
  }

  public final int fontgetHeight()
  {
    // Reads the connection without a null check, so it assumes start() has run and close() has
    // not.
    return this.connection.fontgetHeight();
  }

  public final int fontstringWidth(String text)
  {
    return this.connection.fontstringWidth(text);
  }

  public final Paint getFont()
  {
    return this.connection.paint;
  }

  public final String getFunFact()
  {
    // Falls back to the base_entry_wait string while no connection exists.
    return this.connection != null ? this.connection.appName : Papaya.getString("base_entry_wait");
  }

  public final boolean isBackground()
  {
    return this.background;
  }

  public final boolean isConnected()
  {
    // An absent or stopped thread counts as not connected without asking the thread.
    return isRunning() ? this.connection.isConnected() : false;
  }

  public final boolean isRunning()
  {
    return (this.connection != null) && (!this.connection.stopped);
  }

  public final void registerCmds(CmdHandler handler, Integer... cmds)
  {
    synchronized (this.cmdHandlers)
    {
      for (int i = 0; i < cmds.length; i++)
      {
        Integer cmd = cmds[i];
        // A later registration for the same number replaces the earlier handler, so each number
        // maps to one handler.
        this.cmdHandlers.put(cmd, handler);
      }
    }
  }

  public final void removeConnectionDelegate(ConnectionListener listener)
  {
    if (listener == null)
      return;
    synchronized (this.connectionDelegates)
    {
      this.connectionDelegates.remove(listener);
      return;
    }
  }

  public final void resetInterval()
  {
    if (this.connection != null)
      this.connection.resetConnectInterval();
  }

  public final void runInBackground(boolean background)
  {
    Logger.w("papaya thread run model: %s", background);
    this.background = background;
  }

  public final void send(int cmd, Object... args)
  {
    if (this.connection != null)
      this.connection.send(cmd, args);
  }

  public final void send(List<Object[]> commands)
  {
    if (this.connection != null)
      this.connection.send(commands);
  }

  public final void setPaused(boolean paused)
  {
  }

  public final void start()
  {
    // A second start keeps the existing thread; after close() a new one is created.
    if (this.connection == null)
    {
      this.connection = new PapayaThread(this);
      this.connection.start();
    }
  }

  public final void startDisconnectTask()
  {
  }

  public final void unregisterCmd(CmdHandler handler, Integer... cmds)
  {
    synchronized (this.cmdHandlers)
    {
      if (cmds.length == 0)
      {
        // With no numbers given, every number mapped to this handler is removed; the keys are
        // copied first so the map can change during the loop.
        Iterator iterator = new ArrayList(this.cmdHandlers.keySet()).iterator();
        while (iterator.hasNext())
        {
          int cmd = ((Integer)iterator.next()).intValue();
          if (this.cmdHandlers.get(Integer.valueOf(cmd)) == handler)
            this.cmdHandlers.remove(Integer.valueOf(cmd));
        }
      }
      else
      {
        for (int i = 0; i < cmds.length; i++)
        {
          Integer cmd = cmds[i];
          // A number now owned by a different handler is left registered.
          if (this.cmdHandlers.get(cmd) == handler)
            this.cmdHandlers.remove(cmd);
        }
      }
    }
  }
}
