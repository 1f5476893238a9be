/*
 * Process-wide registry that maps an action string to a list of listeners. sendDataChange calls
 * every listener registered for that action, one after another, on the caller's thread.
 * getInstance creates the single instance on its first call.
 */
package com.dorrilor.android.utill;

import java.util.ArrayList;
import java.util.HashMap;

public class DataChangeManager
{

    private static DataChangeManager mInstance;
    /**
     * An entry is created the first time an action is used by register, unregister or send, and is
     * never removed.
     */
    private HashMap<String, ArrayList<Listener>> mListeners = new HashMap<String, ArrayList<Listener>>();
    /**
     * Guards only the map lookup and insert in getListeners, not the lists themselves.
     */
    private Object mLock = new Object();


    private DataChangeManager()
    {
        super();
    }

    public void register(String action, Listener listener)
    {

        ArrayList<Listener> list = getListeners(action);
        // ArrayList allows duplicates: registering the same listener twice gets it called twice
        // per send, and each unregister removes one copy.
        list.add(listener);
    }

    private ArrayList<Listener> getListeners(String action)
    {
        synchronized (mLock)
        {
            ArrayList<Listener> list = mListeners.get(action);
            if (list == null)
            {
                list = new ArrayList<Listener>();
                mListeners.put(action, list);
            }
            return list;
        }
    }

    public void unregister(String action, Listener listener)
    {

        ArrayList<Listener> list = getListeners(action);
        list.remove(listener);
    }

    public void sendDataChange(String action)
    {
        ArrayList<Listener> list = getListeners(action);
        // Walks a copy, so a listener may register or unregister for this action inside onDataChange;
        // the change counts from the next send.
        for (Listener lis : new ArrayList<Listener>(list))
        {
            // Runs synchronously, so sendDataChange returns only after every listener has
            // finished.
            lis.onDataChange();
        }
    }

    public interface Listener
    {
        void onDataChange();
    }

    public static DataChangeManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new DataChangeManager();
        }
        return mInstance;
    }

}
