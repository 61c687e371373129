/*
 * Shows the user's pending patrol tasks and marks a patrol point done when a Bluetooth beacon is
 * found within range. On creation it requests location permission, prompts for Bluetooth and
 * location services, and sets up a Baidu location client, an April Brother beacon manager and the
 * task list. onStart starts location updates and beacon ranging, and onStop stops both. Each
 * ranging pass hands every beacon to checkBeaconTime, which posts a completion to the server once
 * the per-MAC cooldown has expired. Task lists come from a Volley GET, are filtered and cached,
 * and reach the UI through myhandle messages.
 */
package fensaro.tianshan.xg.Patrol;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.aprilbrother.aprilbrothersdk.Beacon;
import com.aprilbrother.aprilbrothersdk.BeaconManager;
import com.aprilbrother.aprilbrothersdk.Region;
import com.aprilbrother.aprilbrothersdk.utils.AprilL;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fensaro.tianshan.xg.ActivityEx;
import fensaro.tianshan.xg.BluetoothManager;
import fensaro.tianshan.xg.Data.DateDeserializer;
import fensaro.tianshan.xg.EcologyResources.EcologyTabActivity;
import fensaro.tianshan.xg.Net.Constant_URL;
import fensaro.tianshan.xg.Net.NetConnectCheck;
import fensaro.tianshan.xg.Patrol.util.Location;
import fensaro.tianshan.xg.Property;
import fensaro.tianshan.xg.R;
import fensaro.tianshan.xg.ibeacon.ComparatorBeaconByRssi;
import fensaro.tianshan.xg.map.MyLocationListener;
import fensaro.tianshan.xg.model.RequestManager;
import fensaro.tianshan.xg.util.CommonFunc;
import fensaro.tianshan.xg.util.CommonUtils;
import fensaro.tianshan.xg.util.Constants;
import fensaro.tianshan.xg.util.DialogRedUtil;
import fensaro.tianshan.xg.util.JsonUtil;
import fensaro.tianshan.xg.util.LogUtil;
import fensaro.tianshan.xg.util.PullRefreshListView;
import fensaro.tianshan.xg.util.ShareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 巡更任务
 */

public class PatrolTaskProcessingActivity extends ActivityEx {
    /**
     * Request code passed with the Bluetooth intent; onActivityResult has no branch for it, so its
     * result goes to super.
     */
    private final static int REQUEST_CODE_BLUETOOTH_ON = 1313;
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2001;
    private final static int BLUETOOTH_DISCOVERABLE_DURATION = 250;
    private BeaconManager beaconManager;
    private PullRefreshListView listView;
    private PatrolTaskAdapter mAdpater;
    private ArrayList<PatrolTask.EventResult> mlist;
    private boolean isPullRefresh = false;
    /**
     * What codes for myhandle; each picks one way of refreshing the list or reporting an error.
     */
    private final int MSG_GETDATA_FAIL = 0x0;
    private final int MSG_GETDATA_SUCCEED = 0x1;
    private final int MSG_NO_NETWORK = 0x2 ;
    private final int MSG_COMPLETE_TASK_FAIL = 0x3;
    private final int MSG_COMPLETE_TASK_MAX = 0x4;
    private final int MSG_MSG_UPDATE_PATROLTASK = 0x5;
    private long endtime;
    private long startTime;
    private int mCompleteTimes;
    private AlertDialog alertDialog;
    private Location mLocation;
    private int index;
    private String pointStatusId;
    private Context mContext;
    /**
     * Longitude and latitude of the last valid fix, sent as x and y with each completed point;
     * they stay 0.0 until the first GPS, network or offline fix arrives.
     */
    private double mLongitude;
    private double mLatitude;
    private HashSet<String> iBeaconIdSet;
    /**
     * Beacons from the latest ranging pass, sorted with ComparatorBeaconByRssi; emptied in
     * cancelToService when the activity stops.
     */
    private ArrayList<Beacon> myBeacons;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initLocation and initIbeacon must run here because onStart and onResume, which come
        // after onCreate, use mLocationClient and beaconManager at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patrol_task);
        mContext = this;
        //检测权限
        checkPermission();
        //初始化定位
        initLocation();
        //ibeacon 相关
        initIbeacon();
        //其它
        initView();

    }

    @Override
    public void onResume() {
        // The scan period is set again each time the activity returns to the foreground, and the
        // task list is fetched again from the server or the cache.
        super.onResume();
        beaconManager.setForegroundScanPeriod(Constants.IBEACON_SCAN_TIME, Constants.IBEACON_SCAN_TIME);
        getData();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void checkPermission() {


        // The runtime request is only needed from Android 6.0 on; older versions grant the
        // manifest permission at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION
            },MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION
            );

            // This is checked right after the request is sent, so the toast appears when the user
            // has already declined the permission once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,

                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();

            }
        }
        //检测蓝牙是否打开
        if (BluetoothManager.isBluetoothSupported()) {
            if(!BluetoothManager.isBluetoothEnabled()) turnOnBluetooth();
        }
        //检测定位是否打开
        if(!isLocationEnable(this)){
            turnOnLocationService();
        }

    }

    public LocationClient mLocationClient = null;
    /**
     * Listener for Baidu fixes; its startTime field starts at 0, so the first failed fix shows the
     * toast at once, and later failures show it at most once per 10 seconds.
     */
    public BDLocationListener myListener = new MyLocationListener() {
        long startTime;
        @Override
        public void onReceiveLocation(BDLocation location) {
            super.onReceiveLocation(location);
            // Each callback closes the progress dialog, whether the fix succeeded or not.
            closeProgressDialog();
            int locType = location.getLocType();
            if (locType == BDLocation.TypeGpsLocation||locType==BDLocation.TypeNetWorkLocation||locType==BDLocation.TypeOffLineLocation) {
                //获取经纬度信息
                mLongitude = location.getLongitude();
                mLatitude = location.getLatitude();
            }else {
                long endTime = System.currentTimeMillis();
                // Example: a failure at time 25000 ms with startTime 12000 gives 13000 > 10000, so
                // the toast shows and startTime becomes 25000; a failure at 30000 gives 5000 and
                // stays silent.
                if (endTime-startTime>10000){
                    showToast("获取定位失败,请检查网络,Gps状态");
                    startTime=endTime;
                }
            }
        }
    };
    /**
     * Builds the client and its options only; fixes begin when onStart calls
     * mLocationClient.start().
     */
    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener( myListener );    //注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度

        option.setCoorType("bd09ll");//设置返回的定位结果坐标系

        // A span of 1000 ms asks for a new fix every second while the client runs.
        int span=1000;
        option.setScanSpan(span);//设置发起定位请求的间隔

        option.setIsNeedAddress(true);//设置需要地址信息

        option.setOpenGps(true);//设置使用gps

        option.setLocationNotify(true);//设置当gps有效时输出GPS结果

        option.setIsNeedLocationDescribe(true);//设置需要位置语义化结果

        option.setIsNeedLocationPoiList(true);//设置需要POI结果

        option.setIgnoreKillProcess(false);

        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);

        mLocationClient.setLocOption(option);
    }


    /**
     * setAction replaces ACTION_REQUEST_ENABLE, so the launched request is
     * ACTION_REQUEST_DISCOVERABLE for 250 seconds; on Android this request also turns Bluetooth on
     * if it is off.
     */
    private void turnOnBluetooth() {
        Intent requestBluetoothOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        requestBluetoothOn.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        requestBluetoothOn.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, BLUETOOTH_DISCOVERABLE_DURATION);
        startActivityForResult(requestBluetoothOn,REQUEST_CODE_BLUETOOTH_ON);
    }

    @Override

    public void onRequestPermissionsResult(int requestCode,

                                           @NonNull String[] permissions,

                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a refusal is reported; when the permission is granted nothing more is done here.
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION) {

            // grantResults is empty when the request was interrupted
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(getApplicationContext(),"未开启定位权限,请手动开启!", Toast.LENGTH_LONG).show();

            }

        }
    }
    /**
     * Returns true when either the network provider or the GPS provider is on.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean networkProvider = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                boolean gpsProvider = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (networkProvider || gpsProvider) {
            return true;
        }
        return false;
    }

    private void turnOnLocationService() {
        // The dialog is given only a right-hand button label; its handler opens the system
        // location settings.
        DialogRedUtil mDialog = DialogRedUtil.create().show(this, "请开启定位开关,否则无法识别蓝牙设备!", "", "确定", "");
        mDialog.setOnClickLeftRightListener(new DialogRedUtil.OnClickLeftRightListener() {

            @Override
            public void clickRight(View arg0, AlertDialog dialog) {

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
            }

            @Override
            public void clickMiddle(View arg0, AlertDialog dialog) {

            }

            @Override
            public void clickLeft(View arg0, AlertDialog dialog) {

            }
        });
        // The dialog cannot be dismissed with Back, so the user has to press the button.
        mDialog.getmDialog().setCancelable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the location settings screen are kept from super; every other request code,
        // including the Bluetooth one, is passed on.
        if(requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            if(isLocationEnable(PatrolTaskProcessingActivity.this)){
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The location client is started on every onStart and stopped in onStop, so it delivers
        // no fixes while the activity is stopped.
        mLocationClient.start();
        // Ranging begins only after the beacon service is bound; see connectToService.
        connectToService();
    }
    /**
     * One shared Region with no UUID, major or minor given; startRanging and stopRanging both take
     * this same instance.
     */
    private static final Region mRegion = new Region("customRegionName", null, null, null);

    @Override
    protected void onStop() {

        // Ranging is stopped and the service unbound before super.onStop, so no discovery
        // callbacks arrive while the activity is stopped.
        cancelToService();
        mLocationClient.stop();
        super.onStop();
    }

    private void connectToService() {
        Log.e(TAG,"connectToService");
        // startRanging is called inside onServiceReady because ranging needs the bound service; a
        // RemoteException there is only printed.
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override public void onServiceReady() {
                try {
                    Log.e(TAG,"connectToService");
                    beaconManager.startRanging(mRegion);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void cancelToService() {
        try {
            // myBeacons is cleared first so that stale beacons are not kept after stopping; a
            // RemoteException from stop or disconnect is logged.
            myBeacons.clear();
            beaconManager.stopRanging(mRegion);
            beaconManager.disconnect();
        } catch (RemoteException e) {
            Log.e(TAG, "Error while stopping ranging", e);
        }
    }

    /**
     * Creates the beacon manager and its listeners; connection and ranging wait for onStart.
     */
    private void initIbeacon() {
        iBeaconIdSet = new HashSet<>();
        myBeacons = new ArrayList<>();
        AprilL.enableDebugLogging(true);
        beaconManager = new BeaconManager(getApplicationContext());
        beaconManager.setForegroundScanPeriod(Constants.IBEACON_SCAN_TIME, Constants.IBEACON_SCAN_TIME);
        beaconManager.setRangingListener(new BeaconManager.RangingListener() {
            @Override
            public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
                int beaconSize=0;
                Log.e(TAG, "onBeaconsDiscovered: ");
                beaconSize = beacons.size();
                int num=0;
                for (int i=0;i<beaconSize;i++){
                    Beacon beacon = beacons.get(i);
                    String beaconMac = beacon.getMacAddress();
                    beaconMac = beaconMac.replace(":", "");
                    // num counts beacons whose RSSI is positive; it is used only in this loop and
                    // is not read after it.
                    if (beacon.getRssi()>0){
                        Log.e(TAG,"rssi = "+ beacon.getRssi());
                        Log.e(TAG,"mac = "+ beaconMac);
                        num++;
                    }
                    Log.e(TAG,"这是第"+(i+1)+"个设备:----");
                    Log.e(TAG,"beacon.getName = "+ beacon.getName());
                    Log.e(TAG,"beacon.getMacAddress = "+ beaconMac);
                    Log.e(TAG,"beacon.getProximityUUID = "+ beacon.getProximityUUID());
                    Log.e(TAG,"beacon.getProximity = "+ beacon.getProximity());
                    Log.e(TAG,"beacon.getDistance = "+ beacon.getDistance());
                    Log.e(TAG,"beacon.getMajor = "+ beacon.getMajor());
                    Log.e(TAG,"beacon.getMinor = "+ beacon.getMinor());
                    Log.e(TAG,"beacon.getMeasuredPower = "+ beacon.getMeasuredPower());
                    Log.e(TAG,"beacon.getRssi = "+ beacon.getRssi());
                    Log.e(TAG,"beacon.getPower = "+ beacon.getPower());
                    LogUtil.e("beaconMacAddresss="+beacon.getMacAddress());
                    LogUtil.e("beaconProximityUUID="+beacon.getProximityUUID());
                    LogUtil.e("beaconDistance="+beacon.getDistance());
                    checkBeaconTime(beacon);
                }

                // The toast reports every beacon found, including beacons that checkBeaconTime
                // rejected for distance.
                if (beaconSize>0){
                    Toast.makeText(getApplicationContext(),"发现"+beaconSize+"个设备，请靠近至"+Constants.IBEACON_DISTENCE_LIM+"米内",Toast.LENGTH_SHORT).show();
                }
                    Log.e(TAG,"设备总数量为:------------"+beaconSize);
                    // The list is replaced, not appended, so myBeacons always holds only the
                    // latest pass, strongest signal first by the comparator.
                    myBeacons.clear();
                    myBeacons.addAll(beacons);
                    Collections.sort(myBeacons, new ComparatorBeaconByRssi());

           }
        });

        // The monitoring callbacks only show a toast and do not touch the task list.
        beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
            @Override public void onEnteredRegion(Region region, List<Beacon> beacons) {
                Toast.makeText(getApplicationContext(), "Notify out", Toast.LENGTH_SHORT).show();
            }

            @Override public void onExitedRegion(Region region) {
                Toast.makeText(getApplicationContext(), "Notify in", Toast.LENGTH_SHORT).show();
            }
        });

    }
      /**
       * Beacons farther than IBEACON_DISTENCE_LIM are dropped; otherwise the time of the last
       * successful upload, stored under the raw MAC with colons, decides whether to post again.
       */
      private void checkBeaconTime(Beacon beacon) {
          if (beacon.getDistance()> Constants.IBEACON_DISTENCE_LIM){
              LogUtil.e("该设备大于20米MacAddress="+beacon.getMacAddress());
              return;
          }
          long startTime;
          String macAddress = beacon.getMacAddress();
          long currentTime = System.currentTimeMillis();
          Log.e(TAG,"当前时间:"+currentTime);
          // A stored value of 0 means this MAC has never been reported successfully, so it is
          // posted at once.
          startTime = ShareUtils.getLong(mContext, macAddress, 0L);
         if (startTime>0){
             // Integer division gives whole minutes: 150000 ms elapsed gives 150 seconds, then 2
             // minutes.
             long divTime = (currentTime - startTime) / 1000 / 60;
             if (divTime>=Constants.IBEACON_TIME_SAME_LIM){
                 showAlertDialog(beacon);
             }else {
                 // Minutes left in the cooldown; with 2 minutes elapsed the toast shows the limit
                 // minus 2.
                 int del= (int) (Constants.IBEACON_TIME_SAME_LIM-divTime);
                 showToast("该任务已提交，请于"+del+"分钟后再次提交");
                 LogUtil.e("该任务已提交，请于"+del+"分钟后再次提交");
             }
         }else {
             showAlertDialog(beacon);
         }

    }

    private void initView() {

        listView = (PullRefreshListView) findViewById(R.id.list);
        // The adapter starts with no data; the first getData call from onResume fills it.
        mAdpater = new PatrolTaskAdapter(this, null);
        listView.setAdapter(mAdpater);
        // Both the adapter's refresh callback and pull-to-refresh set isPullRefresh so that
        // myhandle ends the refresh animation when the data arrives.
        mAdpater.setonRefreshItemListener(new PatrolTaskAdapter.OnRefreshItemListener() {
            @Override
            public void onRefresh() {
                isPullRefresh = true;
                getData();
            }
        });
        listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isPullRefresh = true;
                getData();
            }
        });
        mAdpater.setOnCompleteClickListener(new PatrolTaskAdapter.OnCompleteClickListener() {
            @Override
            public void CompleteClick(int id) {

            }
        });

        mAdpater.setIPatrolTask(new IpatrolTask() {
            @Override
            public void ItemClicked(int position) {
                // Guards against clicks before any list has loaded and against positions past its
                // end.
                if (mlist == null || position >= mlist.size()) {
                    return;
                }
                Intent intent = new Intent(PatrolTaskProcessingActivity.this, EcologyTabActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The handler is created on the main thread, so the worker threads and Volley callbacks use it
     * to change the list and adapter.
     */
    @SuppressLint("HandlerLeak")
    private Handler myhandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message closes the progress dialog and ends a pending pull refresh before the
            // case-specific work.
            closeProgressDialog();
            if(isPullRefresh){
                listView.onRefreshComplete();
                isPullRefresh = false;
            }

            switch (msg.what) {
                case MSG_GETDATA_FAIL:
                    showToast(errMsg);
                    mAdpater.setData(null);
                    mAdpater.notifyDataSetChanged();
                    break;
                case MSG_GETDATA_SUCCEED:
                    if (mlist == null)
                        mlist = new ArrayList<PatrolTask.EventResult>();
                    mlist.clear();
                    // The fresh server list, already filtered in GetProcessing, replaces mlist and
                    // is saved with SavePatrolTaskProcess, so MSG_NO_NETWORK can show it later.
                    mlist = (ArrayList<PatrolTask.EventResult>) msg.obj;
                    PatrolTask.SavePatrolTaskProcess(mlist, mContext);
                    mAdpater.setData(mlist);
                    mAdpater.notifyDataSetChanged();
                    break;
                case MSG_NO_NETWORK:
                    showToast(errMsg);
                    if (mlist == null)
                        mlist = new ArrayList<PatrolTask.EventResult>();
                    mlist.clear();
                    // Without a network, the list saved by the last successful load is shown
                    // instead.
                    mlist = PatrolTask.getPatrolTaskProcess(mContext);
                    PatrolTask.SavePatrolTaskProcess(mlist, mContext);
                    mAdpater.setData(mlist);
                    mAdpater.notifyDataSetChanged();
                    break;
                case MSG_COMPLETE_TASK_FAIL:  //点击完成巡更任务
                    showErrMsgAlert(errMsg);
                    mlist = PatrolTask.getPatrolTaskProcess(mContext);
                    // Counts a completion locally in the cached entry at index, then
                    // MSG_MSG_UPDATE_PATROLTASK drops any entry that is now finished.
                    PatrolTask.EventResult object = mlist.get(index);
                    int mFinishTimes = Integer.valueOf(object.WatchedTimes);
                    object.WatchedTimes = String.valueOf(mFinishTimes + 1);
                    mlist.set(index, object);
                    PatrolTask.SavePatrolTaskProcess(mlist, mContext);
                    mAdpater.setData(mlist);
                    mAdpater.notifyDataSetChanged();
                    myhandle.sendEmptyMessage(MSG_MSG_UPDATE_PATROLTASK);
                    break;
                case MSG_MSG_UPDATE_PATROLTASK:
                    if (mlist == null)
                        mlist = new ArrayList<PatrolTask.EventResult>();
                    ArrayList<PatrolTask.EventResult> tmp = PatrolTask.getPatrolTaskProcess(mContext);
                    // Removes cached tasks whose WatchedTimes has reached WatchTimes; null entries
                    // are skipped and kept. Both fields must hold integer strings, or
                    // Integer.valueOf throws.
                    for (Iterator<PatrolTask.EventResult> it=tmp.iterator();it.hasNext();){
                        PatrolTask.EventResult item = it.next();
                        if (item == null) continue;
                        if (Integer.valueOf(item.WatchedTimes)>=Integer.valueOf(item.WatchTimes)){
                            it.remove();
                        }
                    }
                    mlist.clear();
                    mlist.addAll(tmp);
                    PatrolTask.SavePatrolTaskProcess(mlist, mContext);
                    mAdpater.setData(mlist);
                    mAdpater.notifyDataSetChanged();
                    break;
                case MSG_COMPLETE_TASK_MAX:
                    showErrMsgAlert(errMsg);
                    break;
            }
        }

    };


    /**
     * No dialog is shown here: it shows a progress indicator and posts the completion at once.
     */
    private void showAlertDialog(final Beacon beacon) {
        showProgressDialog(R.string.patrol_task_deal);
        completePatrolTaskPoint(beacon);
    }


    private String TAG = "ibeacon";

    /**
     * Posts userId plus a watchPoint with the colon-free MAC as pointStatusId, the last longitude
     * and latitude, and the current time as dt.
     */
    private void completePatrolTaskPoint(final Beacon beacon) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("userId", Property.UserId);
            JSONObject jsonObjectWatchPoint = new JSONObject();
            String macAddress = beacon.getMacAddress();
            macAddress = macAddress.replace(":", "");
            jsonObjectWatchPoint.put("pointStatusId", macAddress);
            jsonObjectWatchPoint.put("x", this.mLongitude);
            jsonObjectWatchPoint.put("y", this.mLatitude);
            jsonObjectWatchPoint.put("dt", CommonUtils.getCurDateSerializer());
            jsonObject.put("watchPoint", jsonObjectWatchPoint);
            String serverString = CommonFunc.GetServer(mContext); // ip:port
            String serverUrl_complete_point = serverString + Constant_URL.COMPLETE_WATCH_POIONT;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serverUrl_complete_point, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonobj) {
                    // A CompleteWatchPointResult of 1 means success; any other value is only
                    // logged, so no cooldown is stored and the next ranging pass can post again.
                    int result = JsonUtil.GetJsonInt(jsonobj.toString(), "CompleteWatchPointResult");
                    LogUtil.i(" patrol task complete point result " + result);
                    String macAddress_Save = beacon.getMacAddress();
                    if (result == 1) {
                        String pointName = "当前";
                        showToast("已完成" + pointName + "点巡更!");
                        // Setting isPullRefresh makes the handler end the list refresh when the
                        // reloaded data arrives.
                        isPullRefresh = true;
                        mCompleteTimes++;
                        getData();
                        long startTime = System.currentTimeMillis();
                        // The cooldown start is stored under the raw MAC with colons, the same key
                        // that checkBeaconTime reads.
                        ShareUtils.putLong(mContext, macAddress_Save, startTime);
                        LogUtil.e("上报成功的设备macAddress=" + macAddress_Save + ",上报时间=" + startTime);
                    }else {
                        long startTime = System.currentTimeMillis();
                        LogUtil.e("上报失败的设备macAddress=" + macAddress_Save + ",上报时间=" + startTime);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogUtil.e("上传巡更任务点信息失败=" + volleyError.getMessage());
                    Toast.makeText(mContext, "上传巡更任务点信息失败" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            RequestManager.getRequestQueue().add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("上传巡更任务点信息异常=" + e.getMessage());
            Toast.makeText(mContext, "上传巡更任务点信息异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        showProgressDialog(R.string.GettingData);
        if (NetConnectCheck.isConnect(this)) {
            new Thread() {
                @Override
                public void run() {
                    GetProcessing();
                }
            }.start();
        } else {
            // errMsg is set before the message is sent because the handler reads it in
            // MSG_NO_NETWORK.
            errMsg = getString(R.string.exp_notconnect);
            myhandle.sendEmptyMessage(MSG_NO_NETWORK);
        }
    }

    private void GetProcessing() {
        // The task list URL ends with the user id added right after TASK_LIST.
        String uri = CommonFunc.GetServer(this) + Constant_URL.TASK_LIST + Property.UserId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                uri, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Gson parses the response into PatrolTask, with DateDeserializer used for
                        // Date fields.
                        GsonBuilder builder = new GsonBuilder();
                        builder.registerTypeAdapter(Date.class, new DateDeserializer());
                        Gson gson = builder.create();
                        final PatrolTask list = gson.fromJson(response.toString(), PatrolTask.class);
                        // Merging local completion counts runs off the main thread, and the result
                        // goes back through myhandle.
                        new Thread() {
                            @Override
                            public void run() {
                                // This local list hides the field of the same name; the field is
                                // only replaced when the handler gets the message.
                                ArrayList<PatrolTask.EventResult> mlist = new ArrayList<>();
                                for (PatrolTask.EventResult item : list.GetWatchTaskListResult) {
                                    int mFinishTimes = PatrolTaskFinished.GetPatrolTaskCompleteTimes(mContext, item.ID);
                                    // Adds completions recorded on the device to the server count;
                                    // a task stays only while the sum is below WatchTimes.
                                    // Example: WatchedTimes "2" plus 1 local against WatchTimes
                                    // "3" gives 3, which is not below 3, so the task is dropped.
                                    item.WatchedTimes = String.valueOf(Integer.valueOf(item.WatchedTimes) + mFinishTimes);
                                    if (Integer.valueOf(item.WatchedTimes)<Integer.valueOf(item.WatchTimes)) {
                                        mlist.add(item);
                                    }
                                }
                                Message msg = new Message();
                                msg.what = MSG_GETDATA_SUCCEED;
                                msg.obj = mlist;
                                myhandle.sendMessage(msg);
                            }
                        }.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // The generic get-data error text replaces the Volley message for the
                        // toast in MSG_GETDATA_FAIL.
                        errMsg = getString(R.string.exp_getdata);
                        myhandle.sendEmptyMessage(MSG_GETDATA_FAIL);
                    }
                });
        RequestManager.getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        Log.e("无敌","无敌是多么,多么寂寞");
        // The location client is stopped here as well as in onStop.
        mLocationClient.stop();
        super.onDestroy();
    }
}
