/*
 * Keeps one process-wide registry of location listeners and a single fused-location handler;
 * callers register listeners, then call requestLocation, and the handler later pushes a fix back
 * through notifyLocationListeners to every registered listener.
 */
package com.evvalio.clocationfinder;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class CLocationHelper {
    private Context context;
    private List<LocationListenerCallBack> callBackLists = new ArrayList<>();
    private FusedLocationHandlers locHandler;
    private static CLocationHelper instance;

    private CLocationHelper(Context context){
        this.context = context;
    }

    /**
     * Lazily creates the singleton and its handler on the first call; later calls return that same
     * instance and ignore the context they pass.
     */
    public static CLocationHelper getInstance(Context context){
        if(instance  == null){
            instance = new CLocationHelper(context);
            instance.getLocHandler();
        }
        return instance;
    }
    private void getLocHandler(){
        if(locHandler == null){
            locHandler = new FusedLocationHandlers(context);
        }
    }

    /**
     * Starts updates only when at least one listener is registered, so with an empty list the call
     * does nothing.
     */
    public void requestLocation(){
        if(callBackLists != null && callBackLists.size() != 0){
            locHandler.requestLocUpdates();
        }
    }
    public void addLocationListener(LocationListenerCallBack listener){
        // A listener already registered is not added twice, so it receives each fix once.
        if(!callBackLists.contains(listener)){
            callBackLists.add(listener);
        }
    }
    public void removeLocationListener(LocationListenerCallBack listener){
        if(callBackLists != null && callBackLists.size() != 0){
            callBackLists.remove(listener);
        }
    }
    public void notifyLocationListeners(Location loc){
        // Iterates over a copy so a listener may remove itself inside updateLocation without
        // breaking the loop.
        for (LocationListenerCallBack callBack: new ArrayList<>(callBackLists)) {
            callBack.updateLocation(loc);
        }
    }
}
