/*
 * Holds the shared state of one networked device (configuration, data blocks, address, online and
 * remote flags, PINs and a flash read/write helper) and builds the right subclass from the type
 * byte of a BasicInfo. A write takes one of two paths: a remote device publishes itself through
 * MqttCommunication, and a local one sends its encoded data list through UnitedManager to its IP.
 * setRemote and setMqttTimestamp move a device between these paths and drive setOnline, which
 * calls UnitedRequestManager.clear for the device and refreshes MainActivity. checkFlash creates
 * at most one FlashRW at a time, and flashRwIsDone or flashRwFailed release it.
 */
package velvefen.sicc.device;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.mqtt.MqttCommunication;
import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.flashrw.FlashRW;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.communication.united.manager.UnitedRequestManager;
import velvefen.sicc.device.UnimplementedDevice.UnimplementedDevice;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.device.boiler.plan.Plan;
import velvefen.sicc.device.configuration.BasicInfo;
import velvefen.sicc.device.configuration.Configuration;
import velvefen.sicc.device.configuration.FirmwareInfo;
import velvefen.sicc.device.pin.DevicePin;
import velvefen.sicc.device.problem.ProblemList;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.base.UIElement;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Base for every device kind. Most accessors synchronize on the device; sendWrite does not, so
 * its wait for an answer blocks none of them, and setOnline(false) can end that wait.
 */
public abstract class Device {
	/**
	 * Period of getProblemRead; with 4, only every fourth call returns true.
	 */
	static final int problemReadCnt=4;
	
	protected long mqttTimestamp;
	protected boolean toDelete;
	
	/**
	 * Must run before anything reads devices, which is null until then; calling it again replaces
	 * the list with a new DeviceList.
	 */
	public static void initialize(){
		Device.devices=new DeviceList();
	}
	/**
	 * Returns null for any other type, so callers must check the result. For a known type the
	 * Configuration is set before setInfo, because getConfiguration would otherwise return null.
	 */
	public static Device create(InetAddress ip,BasicInfo info){
		Device device=null;
		// 32: boiler, 48 and 64: device types without an implementation
		switch(info.type){
			case 32: device=new Boiler();break;
			case 48:device=new UnimplementedDevice();break;
			case 64:device=new UnimplementedDevice();break;
			default: return device;
		}
		device.setConfiguration(new Configuration());
		device.setIp(ip);
		device.getConfiguration().setInfo(info);
		
		return device;
	}
	
	
	/**
	 * Shared list of devices, created by initialize.
	 */
	public static DeviceList devices;
	protected ProblemList problems;
	protected ArrayList<UnitedDataInterface> data;
	protected Configuration configuration;
	/**
	 * Counter cycled by getProblemRead, always in the range 0 to problemReadCnt-1.
	 */
	int problemRead;
	protected Plan plan;
	protected DevicePin pin;
	protected DevicePin realPin;
	
	protected InetAddress ip;
	protected boolean online;
	protected boolean isChanged;
	protected boolean isWriting;
	protected boolean isUsable;
	protected boolean isRemote;
	
	/**
	 * Non-null from a successful checkFlash until flashRwIsDone or flashRwFailed.
	 */
	protected FlashRW flashRW;
	/**
	 * Once true, checkFlash returns at once until flashRwFailed resets it.
	 */
	boolean flashRwDone;

	public Device() {
		super();
		this.problems=ProblemList.getProblemList();
		problemRead=0;
		configuration=null;
		data=new ArrayList<UnitedDataInterface>();
		ip=null;
		plan=null;
		pin = null;
		realPin=null;
		
		// A new device starts local, offline, unchanged and not writing, but usable.
		isRemote=isChanged=isWriting=online=toDelete=false;
		isUsable=true;		
		
		flashRW=null;
		flashRwDone=false;
	}

	/**
	 * Counts calls and returns true once per problemReadCnt: from 0 the calls leave 1, 2, 3, 0, so
	 * only the fourth returns true. Not synchronized.
	 */
	public boolean getProblemRead(){
		problemRead=(problemRead+1)%problemReadCnt;
		return problemRead==0;
	}
	
	public boolean getToDelete(){return toDelete;}
	public void setToDelete(boolean toDelete){this.toDelete=toDelete;}
	
	/**
	 * Runs on the caller's thread and may block while UnitedManager sends. A remote device has its
	 * writing flag cleared right after publishing, while the local path leaves the flag as it is.
	 * Any exception from encoding or sending is only printed.
	 */
	public void sendWrite(){
		if(isRemote()){
			MqttCommunication.getInstance().publish(this);
			setWriting(false);
		}
		else {
			try{
				UnitedManager.instance.send(240, 2, 2000, Coder.encodeUDI(getData()), ip,UnitedParams.port);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs the send on its own thread so the caller does not wait on the network.
	 */
	public synchronized void write(){
		// The thread calls sendWrite, which takes no lock itself, so write returns and releases
		// the device lock at once.
		Thread writeThread=new Thread(){
			public void run(){
			  sendWrite();
			}
		};
		writeThread.start();
	}

	public abstract boolean isFlashRWSupported();
		
	protected abstract void createDeviceInit();

	public abstract void setMqttData(String data);
	public abstract byte[] getMqttData() throws Exception;

	public abstract Displayable getDisplayable();

	public abstract UIElement getElement();

	public abstract boolean hasProblem();

	public abstract boolean isOpenable();

	public abstract ArrayList<String> getInfoList();

	/**
	 * Name, address and firmware version, as text.
	 */
	protected ArrayList<String> basicInfoList(){
		// Always three entries in this order, so subclasses can rely on the positions: the address
		// falls back to the no-IP text, and the firmware line stays empty until hasInitedFirmware
		// is true.
		ArrayList<String> ret=new ArrayList<String>();
		ret.add(getName());
		ret.add(getIp()==null ? MainActivity.instance.getString(R.string.error_noip) : getIp().getHostAddress());
		ret.add(hasInitedFirmware() ? getConfiguration().getFirmware().toString() : "");
		return ret;
	}

	public abstract boolean isLatestVersion();
	
	@Override
	public synchronized String toString(){
		// Builds the simple info text, or the uninitialized text when configuration or its info is
		// missing, then two spaces, a colon and the IP or no-IP text.
		String str="";
		if(configuration==null || configuration.getInfo()==null){
			str+=MainActivity.instance.getResources().getString(R.string.device_unitialized);
		}
		else str+=configuration.getInfo().toStringSimple();
		if(ip==null)
			str+="  :"+MainActivity.instance.getResources().getString(R.string.error_noip);
		else str+="  :"+ip.getHostAddress();
		return str;
	}
	public synchronized String getName(){
		String str="";
		if(configuration==null || configuration.getInfo()==null){
			str+=MainActivity.instance.getResources().getString(R.string.device_unitialized);
		}
		else str+=configuration.getInfo().getTitle();
		return str;
	}
	public synchronized Plan getPlan() {
		return plan;
	}
	public synchronized void setPlan(Plan plan) {
	    // A null plan is ignored and the current one is kept.
	    if(plan==null) return;
	    // A different object carrying the empty plan's ID is swapped for the shared
	    // Plan.empty_plan, so the device never holds a second empty plan; the chosen plan is then
	    // added to Plan.plans.
	    if(plan.getID()==Plan.empty_plan.getID()&& plan!=Plan.empty_plan) plan=Plan.empty_plan;
		this.plan=plan;
        if(plan!=null)Plan.plans.add(plan);
	}
	public synchronized Configuration getConfiguration() {
		return configuration;
	}
	public synchronized void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}
	public synchronized ProblemList getProblems() {
		return problems;
	}

	/**
	 * Stores the timestamp even for a local device, but only a remote device lets
	 * MqttCommunication.timestampOK switch it online or offline. Not synchronized, unlike
	 * getMqttTimestamp.
	 */
	public  void setMqttTimestamp(long mqttTimestamp) {
	    Log.d("mqtt_device","Received timestamp");
		this.mqttTimestamp = mqttTimestamp;
		if(isLocal()){
		    Log.d("mqtt_device","Local device, exit");
		    return;
		}
		if(MqttCommunication.getInstance().timestampOK(mqttTimestamp)){
		    Log.d("mqtt_device","Timestamp ok, set online");
			setOnline(true);
		}else {
            Log.d("mqtt_device","Timestamp not ok, set offline?");
		    setOnline(false);
		}
	}
	
	/**
	 * A version of 0.0.0 counts as not yet read; any non-zero byte among the first three, as in
	 * 0.0.1, counts as initialized. getVersions must return at least three bytes.
	 */
	public boolean hasInitedFirmware(){
		if(getConfiguration()==null) return false;
		if(getConfiguration().getFirmware()==null) return false;
		byte[]ver=getConfiguration().getFirmware().getVersions();
		return ver[0]!=0x00 || ver[1]!=0x00 || ver[2]!=0x00;
	}
	
	public synchronized ArrayList<UnitedDataInterface> getData() {
		return data;
	}
	public synchronized void setData(ArrayList<UnitedDataInterface> data) {
		this.data = data;
	}
	public synchronized InetAddress getIp() {
		return ip;
	}
	public synchronized void setIp(InetAddress ip) {
		this.ip = ip;
	}
	public synchronized boolean isOnline() {
		return online;
	}
	public synchronized void setOnline(boolean online) {
	    // Returns early when nothing changes, so MainActivity.update runs only on a real
	    // transition.
	    if(this.online==online)return;
	    
		this.online = online;

		// Going offline, or coming online while remote, clears requests for this device, and only
		// when it has an IP; a local device that comes online keeps them.
		if(!online || (isRemote && online)){
			if(getIp()!=null)
			UnitedRequestManager.instance.clear(this);
		}

		MainActivity.instance.update();
	}
	/**
	 * Does nothing when the flag already matches or when FirmwareInfo.canRemote refuses the
	 * device.
	 */
	public void setRemote(boolean isRemote){
	    if(this.isRemote==isRemote) {
            Log.d("device_set_remote"+getName(), "Same, " + this.isRemote+","+isRemote);
	        return;
        }
		
		if(!FirmwareInfo.canRemote(this)){
            Log.d("device_set_remote"+getName(), "Can't remote!");
            return;
        }
		
		// Switching to remote forgets the IP, so getIp returns null afterwards.
		if(isRemote && !this.isRemote){
            Log.d("device_set_remote"+getName(), "IP To null");
			setIp(null);
		}
		this.isRemote = isRemote;
		if(isRemote){
            // Both branches read the chip ID for the log tag, so the configuration and its info
            // must be set before the remote flag changes.
            Log.d("device_set_remote"+getName()+getConfiguration().getInfo().chipIDToString(), "Subscribe");
			MqttCommunication.getInstance().subscribe(this);
		}else{
            Log.d("device_set_remote"+getName()+getConfiguration().getInfo().chipIDToString(), "UnSubscribe");
			MqttCommunication.getInstance().unsubscribe(this);
			UnitedManager.instance.send(240, 3, 0, null, getIp(), UnitedParams.port);
		}
		MainActivity.instance.update();
	}
	public boolean isRemote(){
		return this.isRemote;
	}
	
	public boolean isLocal(){
		return !this.isRemote;
	}
	public synchronized long getMqttTimestamp() {
		return mqttTimestamp;
	}
	public synchronized boolean isChanged() {
		return isChanged;
	}
	public synchronized void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}
	public synchronized boolean isWriting() {
		return isWriting;
	}
	public synchronized void setWriting(boolean isWriting) {
		this.isWriting = isWriting;
	}
	
	public synchronized void setUsable(boolean isUsable){this.isUsable=isUsable;}
	public synchronized boolean isUsable(){return isUsable;}
	
	/**
	 * Creates a FlashRW only when none exists, none has finished, the subclass supports it and
	 * this device is the one Displayable currently shows.
	 */
	public void checkFlash(){
	    Log.d("device_flashrw","Check flash");
		if(flashRwDone){
            Log.d("device_flashrw","Already Done!");
		    return;
		}
		if(flashRW!=null){
            Log.d("device_flashrw","FlashRW already exists");
		    return;
		}
		
		if(!isFlashRWSupported()){
            Log.d("device_flashrw","FlashRW not supported!");
		    return;
		}
		if(Displayable.getDevice()!=this){
            Log.d("device_flashrw","Device is not current");
		    return;
		}
		
		flashRW=new FlashRW(this);
		// A FlashRW without a check object is dropped, so a later checkFlash call can try again.
		if(flashRW.getFlashRWCheck()==null) flashRW=null;
	}
	
	public FlashRW getFlashRW(){
		return flashRW;
	}
	
	/**
	 * After success, checkFlash makes no further attempt until flashRwFailed runs.
	 */
	public void flashRwIsDone(){
		flashRW=null;
		flashRwDone=true;
	}
	
	/**
	 * Clearing the done flag lets a later checkFlash start again.
	 */
	public void flashRwFailed(){
		flashRW=null;
		flashRwDone=false;
	}

	/**
	 * Unlike most accessors here, the pin accessors are not synchronized.
	 */
	public DevicePin getPin() {
		return pin;
	}

	public void setPin(DevicePin pin) {
		this.pin = pin;
	}
	
	public DevicePin getRealPin() {
		return realPin;
	}

	public void setRealPin(DevicePin realPin) {
		this.realPin = realPin;
	}
}
