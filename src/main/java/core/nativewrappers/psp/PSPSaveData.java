/*
 * Emulates a save-game utility on top of RM record stores. internal_getData reads every store
 * named by RM.getStoreNames into one byte array per store, internal_setData keeps a caller's
 * arrays, and save writes them back to the stores by matching index, so internal_setData has to
 * run before save. listDelete starts a 100-step countdown that update advances once per call,
 * returning 1 while it runs and firing the memory-deleted action from setActions when it reaches
 * zero. The description, content-info and parental-level setters only log, and globalStaticReset
 * clears every static field to null or zero.
 */
package core.nativewrappers.psp;

import core.ActionHandler;
import core.RM;

import debug.Debug;

public class PSPSaveData
{

    /**
     * One byte array per store, in the same order as RM.getStoreNames(), and null until
     * internal_setData runs.
     */
    private static byte[][] sSaveData;
    
    private static int sMemoryNeededAction;
    private static int sMemoryDeletedAction;
    
    private static int sErrorAction;
    private static int sTriggerAction;
        
    public static final int SG_ERROR_NONE            = 0;
    public static final int SG_ERROR_NO_SPACE        = 1;
    public static final int SG_ERROR_NO_MEMSTICK_LOAD= 2;
    public static final int SG_ERROR_NO_MEMSTICK_SAVE= 3;
    public static final int SG_ERROR_DATA_CORRUPT    = 4;
    public static final int SG_ERROR_UNKNOWN         = 10;
    
    public static final int PSP_CONTENTINFO_TYPE_ICON  = 0;
    public static final int PSP_CONTENTINFO_TYPE_ANIM  = 1;
    public static final int PSP_CONTENTINFO_TYPE_BG    = 2;
    public static final int PSP_CONTENTINFO_TYPE_SOUND = 3;
    public static final int PSP_CONTENTINFO_TYPE_COUNT = 4;
    
    public static final int PSP_CONTENTINFO_DESC_TITLE   = 0;
    public static final int PSP_CONTENTINFO_DESC_TITLEID = 1;
    public static final int PSP_CONTENTINFO_DESC_USERID  = 2;
    public static final int PSP_CONTENTINFO_DESC_SD_TITLE= 3;
    public static final int PSP_CONTENTINFO_DESC_DETAILS = 4;
    public static final int PSP_CONTENTINFO_DESC_COUNT   = 5;
    
    /**
     * Remaining update calls before the memory-deleted action fires; listDelete sets it to 100.
     */
    private static int dbgTimeUtilityShown;
    private static int dbgMemoryNeeded;
    
    private PSPSaveData() { }
    
    /**
     * Reports the value set by init, so this gives "8KB" after init and "0KB" after
     * globalStaticReset.
     */
    public static String getNeededMS(){ return dbgMemoryNeeded+"KB"; }
    public static void globalStaticReset()
    {
        sSaveData = null;
        sMemoryDeletedAction = sMemoryNeededAction = sErrorAction = sTriggerAction = dbgTimeUtilityShown = dbgMemoryNeeded = 0;
    }
    
    public static final void reset() { }
    public static final void init(String path)
    {
        Debug.log("SaveGame initialized with name '"+path+"'");
        dbgMemoryNeeded = 8;
    }
    
    /**
     * The result has one entry per store name, and entry i holds the bytes of the i-th store.
     */
    public static final byte[][] internal_getData()
    {
        String[] names = RM.getStoreNames();
        byte[][] ret = new byte[names.length][];
        for (int i = 0; i<ret.length; i++){ ret[i] = RM.getRMSBytes(names[i]); }
        return ret;
    }
    public static final void internal_setData(byte[][] data) {
        sSaveData = data;
    }
    
    public static final int listDelete()
    {
        Debug.log("delete list has been called");
        dbgTimeUtilityShown = 100;
        return 0;
    }
    
    /**
     * Needs internal_setData to have run first, because sSaveData is null otherwise. Each
     * sSaveData[i] is paired with the i-th store name by position, so the array must not be longer
     * than the name list.
     */
    public static final void save()
    {
        int len = sSaveData.length;
        String[] names = RM.getStoreNames();
        for (int i = 0; i<len; i++) { RM.writeRMSBytes(names[i], sSaveData[i]); }
    }
    
    public static void setActions(int memoryNeeded, int memoryErased, int errorAction, int ms)
    {
        sMemoryNeededAction  = memoryNeeded;
        sMemoryDeletedAction = memoryErased;
        sErrorAction = errorAction;
    }
    
    public static final void setContentDescription(int mode, String desc)
    { Debug.log("SaveGame description["+mode+"]: "+desc); }
    
    public static final void setContentInfo(int type, byte[] data)
    { Debug.log("Contentinfo "+type+" set."); }
    public static final void setParentalLevel(int level)
    { Debug.log("Parental level: "+level); }
    
    /**
     * A pending trigger action runs once and is cleared. While the countdown is positive, each
     * call decrements it and returns 1. After listDelete, the 100th call brings it to 0 and
     * executes the memory-deleted action. Otherwise the call returns 0.
     */
    public static final int update()
    {
        if (sTriggerAction != 0)
        {
            ((ActionHandler) ActionHandler.getInstance()).executeAction(sTriggerAction);
            sTriggerAction = 0;
        }
        if (dbgTimeUtilityShown > 0)
        {
            dbgTimeUtilityShown--;
            if (dbgTimeUtilityShown <= 0)
            { ((ActionHandler) ActionHandler.getInstance()).executeAction(sMemoryDeletedAction); }
            return 1;
        }
        else return 0;
    }
    
}
