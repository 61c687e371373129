// Stand-in for the Baidu location SDK (com.baidu.location): callback that
// receives each fix from the stand-in LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
