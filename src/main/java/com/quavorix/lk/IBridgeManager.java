package com.quavorix.lk;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/**
 * Browses the local network for DNS-SD services of one type and reports each resolved one to
 * native code; discovery starts in the constructor and is never stopped here.
 */
public class IBridgeManager
{
    private NsdManager mNsdManager;
    private NsdManager.DiscoveryListener mDiscoveryListener;
    private NsdManager.RegistrationListener mRegistrationListener;
    
    private static native void bridgeAdded(String name, String ip, int port);
    private static native void bridgeRemoved(String name);

    final String mType;

    public IBridgeManager(Context context, String type)
    {
        Log.d("IBridgeManager", "Initializing...");
        mType = type;
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        
        mDiscoveryListener =
        new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.d("IBridgeManager", "Service discovery started");
            }
            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.i("IBridgeManager", "Discovery stopped: " + serviceType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                Log.d("IBridgeManager", "Service discovery success" + service);
                // Only services whose reported type equals mType are resolved; any other type seen
                // by the listener is ignored.
                if(service.getServiceType().equals(mType)){
                    mNsdManager.resolveService(service, new NsdManager.ResolveListener() {
                        @Override
                        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                            Log.e("IBridgeManager", "Resolve failed" + errorCode);
                        }
                        @Override
                        public void onServiceResolved(NsdServiceInfo serviceInfo) {
                            Log.e("IBridgeManager", "Resolve Succeeded. " + serviceInfo);
                            // The host must be resolved before this point, so only resolved
                            // services reach native code with an address and port.
                            bridgeAdded(serviceInfo.getServiceName(), serviceInfo.getHost().getHostAddress(), serviceInfo.getPort());
                        }
                    });
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                Log.e("IBridgeManager", "service lost" + service);
                // Removal is keyed by service name only, so two bridges sharing a name cannot be
                // told apart by the native side.
                bridgeRemoved(service.getServiceName());
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e("IBridgeManager", "Discovery failed: Error code:" + errorCode);
                // Stops discovery with this same listener after a start failure.
                mNsdManager.stopServiceDiscovery(this);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e("IBridgeManager", "Discovery failed: Error code:" + errorCode);
                mNsdManager.stopServiceDiscovery(this);
            }
        };


        mNsdManager.discoverServices(mType, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }
}
