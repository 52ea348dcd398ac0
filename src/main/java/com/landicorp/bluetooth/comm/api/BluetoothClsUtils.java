/*
 * Calls Bluetooth pairing, socket and scan-mode methods by name through Java reflection on a
 * BluetoothDevice or BluetoothAdapter. Every helper is static and keeps no state. Each one looks
 * up a Method on the Class it is given, invokes it on the given object and unboxes the result. The
 * plain lookups pass reflection exceptions to the caller, while setPin, setPairingConfirmation,
 * setPasskey and setRemoteOutOfBandData catch and log everything. pair sets the bonding order
 * itself: it resolves a device from an address string through the default adapter, then calls
 * setPin and createBond on it.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/** 蓝牙操作工具类*/ 
public class BluetoothClsUtils {	
    /** 
         * 与设备配对 
         */  
    public static boolean createBond(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice)  
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException  
    	{
        // getMethod finds public methods that btClass declares or inherits, so a subclass of
        // BluetoothDevice works; a missing method reaches the caller as NoSuchMethodException.
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }
    

    
    /** 
     * 取消用户输入 
     */ 
	public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice device) 
	  throws IllegalAccessException, NoSuchMethodException, InvocationTargetException  { 
	   // btClass is unbounded here, so it must still declare or inherit the method for a class the
	   // device is an instance of, otherwise invoke throws IllegalArgumentException.
	   Method createBondMethod = btClass.getMethod("cancelPairingUserInput");
	   Boolean returnValue = (Boolean) createBondMethod.invoke(device);
	   return returnValue.booleanValue();
	}

    /** 
     * 取消配对过程 
     */ 
	public static boolean cancelBondProcess(Class<?> btClass, BluetoothDevice device) 
	  throws IllegalAccessException, NoSuchMethodException, InvocationTargetException  { 
	   Method cancelBondProcessMethod = btClass.getMethod("cancelBondProcess");
	   Boolean returnValue = (Boolean) cancelBondProcessMethod.invoke(device);
	   return returnValue.booleanValue();
	}
    
    /** 
         * 与设备解除配对 
         */  
    static public boolean removeBond(Class<?> btClass, BluetoothDevice btDevice)  
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException  
    {  
        Method removeBondMethod = btClass.getMethod("removeBond");  
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);  
        return returnValue.booleanValue();  
    }  

    static public boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice, String str)  
    {  
        try {  
	        // getDeclaredMethod searches only the methods btClass itself declares, not inherited
	        // ones, so btClass must be the exact declaring class; otherwise the
	        // NoSuchMethodException falls to the generic handler and false is returned.
	        Method removeBondMethod = btClass.getDeclaredMethod("setPin", byte[].class);
	        // The PIN string is encoded with the platform default charset, so "1234" becomes the
	        // four bytes of those digits; a null str throws NullPointerException, which the last
	        // handler turns into false.
	        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice, str.getBytes());  
	        BluetoothLog.e("ClsUtils", "setPin returnValue=" + returnValue);
	        return returnValue.booleanValue();
        } catch (SecurityException e) {    
        	BluetoothLog.e("ClsUtils", "setPin--SecurityException");
        	e.printStackTrace();
        } catch (IllegalArgumentException e) {    
        	BluetoothLog.e("ClsUtils", "setPin--IllegalArgumentException");
        	e.printStackTrace();
        } catch (Exception e) {
        	BluetoothLog.e("ClsUtils", "setPin--Exception");
        	e.printStackTrace();
        }
		// Reached only on failure, which is logged and reported as false.
		return false;
    }

    static public boolean setPairingConfirmation(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice, boolean isConfirm)  
    {  
        try {  
	        // The parameter type must be the primitive boolean.class to match the declared
	        // signature; reflection unwraps the boxed Boolean passed to invoke.
	        Method setPairingConfirmMethod = btClass.getDeclaredMethod("setPairingConfirmation", boolean.class);
	        Boolean returnValue = (Boolean) setPairingConfirmMethod.invoke(btDevice, new Boolean(isConfirm));
	        BluetoothLog.e("ClsUtils", "setPairingConfirmation=" + returnValue);
	        return returnValue.booleanValue();
        } catch (SecurityException e) {    
        	BluetoothLog.e("ClsUtils", "setPairingConfirmation--SecurityException");
        	e.printStackTrace();
        } catch (IllegalArgumentException e) {    
        	BluetoothLog.e("ClsUtils", "setPairingConfirmation--IllegalArgumentException");
			e.printStackTrace();
        } catch (Exception e) {
        	BluetoothLog.e("ClsUtils", "setPairingConfirmation--Exception");
			e.printStackTrace();
        }
		return false;
    }
    
    static public boolean setRemoteOutOfBandData(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice, String str)  
    {  
        try {  
	        // Looks up a no-argument overload declared on btClass and logs what it returns.
	        Method createBondMethod = btClass.getDeclaredMethod("setRemoteOutOfBandData");
	        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
            BluetoothLog.e("ClsUtils", "setRemoteOutOfBandData+" + returnValue);
        } catch (SecurityException e) {    
        	BluetoothLog.e("ClsUtils", "setRemoteOutOfBandData--SecurityException");
			e.printStackTrace();
        } catch (IllegalArgumentException e) {    
        	BluetoothLog.e("ClsUtils", "setRemoteOutOfBandData--IllegalArgumentException");
			e.printStackTrace();
        } catch (Exception e) {
        	BluetoothLog.e("ClsUtils", "setRemoteOutOfBandData--Exception");
			e.printStackTrace();
        }
		return true;
    }    
    
    static public boolean setPasskey(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice, String str)  
    {  
        try {  
	        Method setPasskeyMethod = btClass.getDeclaredMethod("setPasskey", int.class);
	        // new Integer(str) parses str as a decimal int, so "123456" becomes 123456 for the int
	        // parameter; a non-numeric or null string throws NumberFormatException, an
	        // IllegalArgumentException, so the second handler logs it and false is returned.
	        Boolean returnValue = (Boolean) setPasskeyMethod.invoke(btDevice, new Integer(str));  
            BluetoothLog.e("ClsUtils", "setPasskey returnValue=" + returnValue);
            return returnValue.booleanValue();
        } catch (SecurityException e) {    
        	BluetoothLog.e("ClsUtils", "setPasskey--SecurityException");
			e.printStackTrace();
        } catch (IllegalArgumentException e) {    
        	BluetoothLog.e("ClsUtils", "setPasskey--IllegalArgumentException");
			e.printStackTrace();
        } catch (Exception e) {
        	BluetoothLog.e("ClsUtils", "setPasskey--Exception");
			e.printStackTrace();
        }
		// Reached only when the passkey could not be set.
		return false;
    }     
   
    /** 
         *  
         *  配对"xxx.xxx.xxx.xxx"代表远程蓝牙的地址 
         */  
    static public boolean pair(String strTwo, String strPin)  
    {       
    	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    	
        // Discovery is cancelled first, and the adapter is enabled if it is off; enable() only
        // requests the switch-on and returns before the adapter is ready, so the steps below may
        // run while it is still starting.
        mBluetoothAdapter.cancelDiscovery();  
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        // checkBluetoothAddress accepts only the upper-case colon-separated form, e.g.
        // "00:11:22:AA:BB:CC", so a lower-case or short address ends here.
        if (!BluetoothAdapter.checkBluetoothAddress(strTwo)) {
        	// An invalid address is logged and not paired.
        	BluetoothLog.w("ClsUtils", "devAdd un effient!");
        	return false;
        }         
            
        BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(strTwo);
        // getRemoteDevice builds a device object from the address alone, and the branch depends
        // only on its current bond state.
        int i_BondState = remoteDevice.getBondState();
        if(i_BondState != BluetoothDevice.BOND_BONDED) {
            try {
				BluetoothLog.e("ClsUtils", "NOT BOND_BONDED");
				// setPin is tried both before and after createBond and its result is ignored; it
				// catches its own failures, so only an exception from createBond reaches the catch
				// below.
				setPin(remoteDevice.getClass(), remoteDevice, strPin);
				// False is returned when createBond cannot start bonding.
				if (!createBond(remoteDevice.getClass(), remoteDevice)) {
					return false;
				}
				setPin(remoteDevice.getClass(), remoteDevice, strPin);// 匹配设备
				return true;
			} catch (Exception e) {
				BluetoothLog.w("ClsUtils", "setPiN failed!");
				e.printStackTrace();  
				return false;
			}
        } else{
      	    BluetoothLog.e("ClsUtils", "HAS BOND_BONDED");
            try {
				// An already bonded device still gets createBond, setPin and createBond again with
				// their results ignored; true comes back unless a createBond lookup or invoke
				// throws.
				createBond(remoteDevice.getClass(), remoteDevice);
				setPin(remoteDevice.getClass(), remoteDevice, strPin);
				createBond(remoteDevice.getClass(), remoteDevice);
				return true;
			} catch (Exception e) {
				BluetoothLog.w("ClsUtils", "setPiN failed!");
				e.printStackTrace();  
				return false;
			}
        }
    }  
	  
	                          
    /**
     * Looks up the public createRfcommSocketToServiceRecord(UUID) on remoteDeviceClass and invokes
     * it on remoteDevice; the socket comes back unconnected, so the caller must connect and close
     * it.
     */
    public static BluetoothSocket createRfcommSocketByUuid(Class<?> remoteDeviceClass,  
            BluetoothDevice remoteDevice, UUID uuid) throws IllegalAccessException, NoSuchMethodException,  
            InvocationTargetException {  
    	BluetoothLog.w("ClsUtils", "ClsUtils--createRfcommSocketToServiceRecord...");
        Method m = remoteDeviceClass.getMethod(  
                "createRfcommSocketToServiceRecord", new Class[] { UUID.class });  
        BluetoothSocket result = (BluetoothSocket) m.invoke(remoteDevice, uuid);
        BluetoothLog.w("ClsUtils", "ClsUtils--createRfcommSocketToServiceRecord returnValue:" + result);
        return result;  
    }  

    /**
     * Same lookup as createRfcommSocketByUuid, using the insecure method name.
     */
    public static BluetoothSocket createInsecureRfcommSocketByUuid(Class<?> remoteDeviceClass,
            BluetoothDevice remoteDevice, UUID uuid) throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
    	BluetoothLog.w("ClsUtils", "ClsUtils--createInsecureRfcommSocketToServiceRecord...");
        Method m = remoteDeviceClass.getMethod(
                "createInsecureRfcommSocketToServiceRecord", new Class[] { UUID.class });
        BluetoothSocket result = (BluetoothSocket) m.invoke(remoteDevice, uuid);
        BluetoothLog.w("ClsUtils", "ClsUtils--createInsecureRfcommSocketToServiceRecord returnValue:" + result);
        return result;  
    }

    /**
     * invoke boxes channel, e.g. 1, into an Integer that reflection unboxes for the int parameter,
     * so the socket targets that RFCOMM channel number rather than a UUID service record.
     */
    public static BluetoothSocket createRfcommSocketByChannel(Class<?> remoteDeviceClass,
            BluetoothDevice remoteDevice, int channel) throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
    	BluetoothLog.w("ClsUtils", "ClsUtils--createRfcommSocket...");
        Method m = remoteDeviceClass.getMethod(
                "createRfcommSocket", new Class[] { int.class });
        BluetoothSocket result = (BluetoothSocket) m.invoke(remoteDevice, channel);
        BluetoothLog.w("ClsUtils", "createRfcommSocket returnValue:" + result);
        return result;
    }

    /**
     * Channel-based counterpart of createInsecureRfcommSocketByUuid, with the same boxing of
     * channel as createRfcommSocketByChannel.
     */
    public static BluetoothSocket createInsecureRfcommSocketByChannel(Class<?> remoteDeviceClass,
            BluetoothDevice remoteDevice, int channel) throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
		BluetoothLog.w("ClsUtils", "ClsUtils--createInsecureRfcommSocket...");
        Method m = remoteDeviceClass.getMethod(
                "createInsecureRfcommSocket", new Class[] { int.class });
        BluetoothSocket result = (BluetoothSocket) m.invoke(remoteDevice, channel);
        BluetoothLog.w("ClsUtils", "createInsecureRfcommSocket returnValue:" + result);
        return result;
    }

    /**
     * The method is looked up on remoteDeviceClass but invoked on adapterDevice, so the class
     * passed must be one the adapter is an instance of, such as BluetoothAdapter.class; a device
     * class makes the lookup or the invoke fail.
     */
    public static int getScanMode(Class<?> remoteDeviceClass,  
            BluetoothAdapter adapterDevice) throws IllegalAccessException, NoSuchMethodException,  
            InvocationTargetException {  
    	
        Method getScanModeMethod = remoteDeviceClass.getMethod("getScanMode");
        Integer returnValue = (Integer) getScanModeMethod.invoke(adapterDevice);
        BluetoothLog.e("ClsUtils", "getScanModeMethod returnValue=" + returnValue);
        return returnValue;
    }    
    
    public static boolean setScanMode(Class<?> remoteDeviceClass,  
            BluetoothAdapter adapterDevice, int mode) throws IllegalAccessException, NoSuchMethodException,  
            InvocationTargetException {  
    	
        // Same class rule as getScanMode; the single-int overload is selected by its parameter
        // list.
        Method setScanModeMethod = remoteDeviceClass.getMethod("setScanMode", int.class);
        Boolean returnValue = (Boolean) setScanModeMethod.invoke(adapterDevice, mode);
        BluetoothLog.e("ClsUtils", "setScanModeMethod returnValue=" + returnValue);
        return returnValue;
    }

    public static boolean setScanModeAndDuration(Class<?> remoteDeviceClass,
            BluetoothAdapter adapterDevice, int mode, int duration)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // Selects the two-int overload of setScanMode and passes the mode first, then the
        // duration.
        Method setScanModeMethod = remoteDeviceClass.getMethod("setScanMode", int.class, int.class);
        Boolean returnValue = (Boolean) setScanModeMethod.invoke(adapterDevice, mode, duration);
        BluetoothLog.e("ClsUtils", "setScanModeMethod returnValue=" + returnValue);
        return returnValue;
    }

    /**
     * Logs each public method, inherited ones included, with its index, then each public field,
     * for inspecting a class at run time; failures are only printed.
     */
    public static void dumpMembers(Class<?> remoteDevice) {
        try {  
            Method[] classMethods = remoteDevice.getMethods();
            for(int i = 0; i < classMethods.length; i++) {
				BluetoothLog.e("ClsUtils", "method name=" + classMethods[i].getName()
						+ ";and the i is:" + i);
            }  
            Field[] fields = remoteDevice.getFields();
            for(int j = 0; j < fields.length; ++j) {
				BluetoothLog.e("ClsUtils", "Field name=" + fields[j].getName()); 
            }
        } catch (SecurityException e) {  
            e.printStackTrace();  
        } catch (IllegalArgumentException e) {  
            e.printStackTrace();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }         
    }
}
