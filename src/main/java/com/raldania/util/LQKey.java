/*
 * Turns MIDP key codes into single-bit game-key masks through the remappable keyMap. keyPressed
 * and keyReleased record each change of the held mask in a small ring queue as events arrive, and
 * UpdateKey, called once per frame, pops one state to derive pressed and released edges, double
 * presses and a short combo history. InitKey should run first, and the IsKey queries read what the
 * latest UpdateKey computed, so several quick events between frames are seen one per frame.
 */
package com.raldania.util;

public class LQKey {
    /**
     * When true, queue pushes and pops print the key mask in hex.
     */
    private static boolean m_isDebugEnabled = false;
  //For game key
    private final static byte GAMEKEY_QUEUE_SIZE = 6;
    private final static int GAMEKEY_COMBO_INTERVAL = 3;
    /**
     * Each game key is one bit, so held keys combine into one int mask.
     */
    public final static int GK_UP = 0x0001;
    public final static int GK_DOWN = 0x0002;
    public final static int GK_LEFT = 0x0004;
    public final static int GK_RIGHT = 0x0008;
    public final static int GK_NUM0 = 0x0010;
    public final static int GK_NUM1 = 0x0020;
    public final static int GK_NUM2 = 0x0040;
    public final static int GK_NUM3 = 0x0080;
    public final static int GK_NUM4 = 0x0100;
    public final static int GK_NUM5 = 0x0200;
    public final static int GK_NUM6 = 0x0400;
    public final static int GK_NUM7 = 0x0800;
    public final static int GK_NUM8 = 0x1000;
    public final static int GK_NUM9 = 0x2000;
    public final static int GK_STAR = 0x4000;
    public final static int GK_POUND = 0x8000;
    public final static int GK_LEFT_SOFT=0x10000;
    public final static int GK_RIGHT_SOFT=0x20000;
    public final static int GK_CENTER_SOFT=0x40000;
    public final static int GK_M=0x100000;
    //Number keys 2/4/5/6/8 act as the direction and middle keys by default
    private static int keyMap[]={
	    GK_UP,
	    GK_DOWN,
	    GK_LEFT,
	    GK_RIGHT,
	    GK_M,
	    GK_LEFT_SOFT,
	    GK_RIGHT_SOFT,
	    GK_NUM0,
	    GK_NUM1,
	    GK_UP,
	    GK_NUM3,
	    GK_LEFT,
	    GK_M,
	    GK_RIGHT,
	    GK_NUM7,
	    GK_DOWN,
	    GK_NUM9,
	    GK_STAR,
	    GK_POUND,
	    GK_CENTER_SOFT
    };
    //Standard Key
    public final static int STD_UP_ARROW = -1;
    /**
     * Negative key codes matched in GetKey for arrows, soft keys and the middle key.
     */
    public final static int STD_DOWN_ARROW = -2;
    public final static int STD_LEFT_ARROW = -3;
    public final static int STD_RIGHT_ARROW = -4;
    public final static int STD_LEFT_SOFT = -6;
    public final static int STD_RIGHT_SOFT = -7;
    public final static int STD_M = -5;
    /**
     * s_keyCurrent is the mask applied by the latest UpdateKey; s_keyPressed and s_keyReleased
     * hold the bits that changed on that call.
     */
    public static int s_keyCurrent, s_keyPressed, s_keyReleased;
    static int s_keyDblPressed;
    public static int s_lastPressed;
    /**
     * Counts UpdateKey calls since the last press that started a possible double press.
     */
    static int s_keyTick;
    /**
     * Live held mask, changed at once by key events, unlike s_keyCurrent.
     */
    public static int s_fastCurrentKey;
    private static int[] s_gkQueue = new int[GAMEKEY_QUEUE_SIZE];
    /**
     * s_queueStart is where the next push writes and s_queueEnd where the next pop reads; equal
     * means empty.
     */
    private static int s_queueStart, s_queueEnd;
    /**
     * Number of UpdateKey calls with no press before a 0 separator enters the combo history.
     */
    private final static int ComboLastingTime = 10;
    private static int keyComboTick;
    private final static int MaxComboKey = 4;
    /**
     * Last four pressed keys, oldest at index 0 and newest at index 3.
     */
    private static int keyComboQueue[] = new int[MaxComboKey];
    private static int comboQueuePos;
    
    public static void ClearKey() {
        // InitKey leaves the combo history and its timer untouched.
        InitKey();
    }
    
    
    public static void InitKey() {
        s_keyCurrent = 0;
        s_keyPressed = 0;
        s_keyReleased = 0;
        s_keyDblPressed = 0;
        s_lastPressed = 0;
        s_keyTick = 0;
        s_fastCurrentKey = 0;
        for (int i = 0; i < GAMEKEY_QUEUE_SIZE; ++i) {
            s_gkQueue[i] = 0;
        }
        s_queueEnd = 0;
        s_queueStart = 0;
    }
    
    public static void mapKeys(int[] keys){
	for(int i=0;i<keyMap.length;++i){
	    // keys needs at least keyMap.length entries; a negative entry keeps the current mapping
	    // for that slot.
	    if(keys[i]>=0){
		keyMap[i]=keys[i];
	    }
	}
    }
    
    
    //push current key
    private static boolean PushQueue(int key) {
        // One slot is always left free so a full queue differs from an empty one, so at most 5
        // states wait; further states are dropped and callers ignore the result.
        if ((s_queueStart + 1) % GAMEKEY_QUEUE_SIZE == s_queueEnd) {
            //This is a full queue, drop the key
            return false;
        } else {
            s_gkQueue[s_queueStart] = key;
	    if(m_isDebugEnabled){
		System.out.println("push key "+Integer.toHexString(key));
	    }
		
            s_queueStart = ((s_queueStart + 1) % GAMEKEY_QUEUE_SIZE);
            return true;
        }
    }
    
    //Pop key from the queue, if the queue is empty, will return the current key state
    private static int PopQueue() {
        if (s_queueStart == s_queueEnd) {
            // With nothing queued the live mask is returned, so held keys stay held across frames.
            return s_fastCurrentKey;
        } 
            int key = s_gkQueue[s_queueEnd];
            s_queueEnd = ((s_queueEnd + 1) % GAMEKEY_QUEUE_SIZE);
	     if(m_isDebugEnabled){
		System.out.println("pop key "+Integer.toHexString(key));
	    }
            return key;
    }
    public static void UpdateKey() {
        int currentKey = PopQueue();
        // Edges come from comparing old and new masks, e.g. current 0x0001 and popped 0x0005 give
        // pressed 0x0004 and released 0.
        s_keyPressed = ((~s_keyCurrent) & currentKey);
        s_keyReleased = ((s_keyCurrent) & (~currentKey));
        s_keyCurrent = currentKey;
        ++ s_keyTick;
        
        if (s_keyPressed != 0) {
            // The same press again while s_keyTick is below 4 counts as a double press; since the
            // tick is reset on the first press and incremented before this check, the second press
            // must come within 3 calls. Clearing s_lastPressed makes a third press start a new
            // pair.
            if ((s_lastPressed != 0) && (s_keyTick < 4)
						 && (s_lastPressed == s_keyPressed)) {
                s_keyDblPressed = s_keyPressed;
                s_lastPressed = 0;
            } else {
                s_keyTick = 0;
                s_keyDblPressed = 0;
                s_lastPressed = s_keyPressed;
            }
        } else {
            // A double press is reported for one UpdateKey call only.
            if (s_keyDblPressed != 0) {
                s_keyDblPressed = 0;
            }
        }
        
        
        // keyComboTick starts at 10 after each press, so the 11th call without a press pushes a 0;
        // that push resets the timer, and later zeros follow every 11 calls.
        if (keyComboTick > 0) {
            --keyComboTick;
        } else {
            pushComboQueue(0);
        }
        
    }
    
    /**
     * Scans the history oldest first; mismatches are skipped until the first match, then any
     * mismatch fails, so combo must appear as consecutive entries. For example, history {0, UP,
     * UP, LEFT} fails for {UP, LEFT} but matches {UP, UP, LEFT}. A match clears the history so it
     * is not reported twice. An empty combo always matches, and one longer than four entries never
     * does.
     */
    public static boolean IsKeyCombo(int[] combo) {
        int comboIndex = 0;
        for (int i = 0; i < MaxComboKey; ++i) {
            if (comboIndex >= combo.length) {
                break;
            }
            if ((combo[comboIndex]) != (keyComboQueue[i])) {
                if (comboIndex > 0) {
                    return false;
                }
                
            } else {
                ++comboIndex;
            }
        }
        
        if (comboIndex > combo.length - 1) {
            clearKeyCombo();
            return true;
        } else {
            return false;
        }
    }
    
    public static void clearKeyCombo() {
        for (int i = 0; i < MaxComboKey; ++i) {
            keyComboQueue[i] = 0;
        }
    }
    
    public static boolean IsKeyHold(int gameKey) {
        // A mask of several bits returns true if any of them is held.
        return (s_keyCurrent & gameKey) != 0;
    }
    
    public static boolean IsAnyKeyPressed() {
        return s_keyPressed != 0;
    }
    
    public static boolean IsAnyKeyHold() {
        return s_keyCurrent != 0;
    }
    
    public static boolean IsKeyDblPressed(int gameKey) {
        return (s_keyDblPressed & gameKey) != 0;
    }
    
    public static boolean IsKeyPressed(int gKey) {
        return (s_keyPressed & gKey) != 0;
    }
    
    static void ClearKeyHold(int gKey) {
        // Drops the bits from the live mask and queues that state, so the next UpdateKey reports a
        // release while the key is still physically down.
        s_fastCurrentKey &= (~(gKey));
        if (LQKey.m_isDebugEnabled) {
            System.out.print("manual release <----- ");
        }

        PushQueue(s_fastCurrentKey);
    }
    
    public static void keyPressed(int keyCode) {
        //----------------Record the pressed key
        int key = GetKey(keyCode);
        // Each event queues a full mask snapshot, so a press and release between two frames show
        // up on two successive UpdateKey calls.
        s_fastCurrentKey |= key;

        if (LQKey.m_isDebugEnabled) {
            System.out.print("press -----> ");
        }

        PushQueue(s_fastCurrentKey);
        
        // The combo history gets the single mapped key, not the mask; an unmapped code pushes 0
        // and still restarts the combo timer.
        pushComboQueue(key);
    }
    
    public static void keyReleased(int keyCode) {
        //----------------Record the released key
        s_fastCurrentKey &= (~(GetKey(keyCode)));
        if (LQKey.m_isDebugEnabled) {
            System.out.print("release <----- ");
        }

        PushQueue(s_fastCurrentKey);
    }
    
    
    private static void pushComboQueue(int key) {
        // Shifts out the oldest key and restarts the combo timer.
        for (int i = 0; i < MaxComboKey - 1; ++i) {
            keyComboQueue[i] = keyComboQueue[i + 1];
        }
        keyComboQueue[MaxComboKey - 1] = key;
        keyComboTick = ComboLastingTime;
    }
    
    private static int GetKey(int keyCode) {
        // Arrows, soft keys and the middle key match negative codes, while digits, '*' and '#'
        // match their character codes. Slots 0-3 are directions, 4 is the middle key, 5-6 are the
        // soft keys, 7-16 are digits 0-9, 17 is '*' and 18 is '#'. Slot 19 is never read here, and
        // any other code gives 0.
        switch (keyCode) {
            case STD_LEFT_ARROW:
                return  keyMap[2];
            case STD_RIGHT_ARROW:
                return  keyMap[3];
            case STD_UP_ARROW:
                return  keyMap[0];
            case STD_DOWN_ARROW:
                return  keyMap[1];
	    case STD_M:
                return  keyMap[4];
            case STD_LEFT_SOFT:
                return  keyMap[5];
            case STD_RIGHT_SOFT:
                return  keyMap[6];
            case '0':
                return  keyMap[7];
            case '1':
                return  keyMap[8];
            case '2':
                return  keyMap[9];
            case '3':
                return  keyMap[10];
            case '4':
                return  keyMap[11];
            case '5':
                return  keyMap[12];
            case '6':
                return  keyMap[13];
            case '7':
                return  keyMap[14];
            case '8':
                return  keyMap[15];
            case '9':
                return  keyMap[16];
            case '*':
                return  keyMap[17];
            case '#':
                return  keyMap[18];
            default:
                return 0;
        }
    }	

    //Remaps the direction keys for a rotated screen
    public static void rotateKey(byte dir){
	// Every case also maps digits 2, 4, 5, 6 and 8 to their own numbers, so after any call other
	// than the default those keys stop acting as directions.
	switch(dir){
	// Arrows map straight to their own directions.
	case -1:{
	    int[] keymap={
		LQKey.GK_UP,
		LQKey.GK_DOWN,
		LQKey.GK_LEFT,
		LQKey.GK_RIGHT,
		LQKey.GK_M,
		LQKey.GK_LEFT_SOFT,
		LQKey.GK_RIGHT_SOFT,
		LQKey.GK_NUM0,
		LQKey.GK_NUM1,
		LQKey.GK_NUM2,
		LQKey.GK_NUM3,
		LQKey.GK_NUM4,
		LQKey.GK_NUM5,
		LQKey.GK_NUM6,
		LQKey.GK_NUM7,
		LQKey.GK_NUM8,
		LQKey.GK_NUM9,
		LQKey.GK_STAR,
		LQKey.GK_POUND,
		LQKey.GK_CENTER_SOFT
	    };
	    mapKeys(keymap);
	    };break;
	// Arrows up, down, left and right become RIGHT, LEFT, UP and DOWN.
	case 2:{
	    int[] keymap={
		LQKey.GK_RIGHT,
		LQKey.GK_LEFT,
		LQKey.GK_UP,
		LQKey.GK_DOWN,
		LQKey.GK_M,
		LQKey.GK_LEFT_SOFT,
		LQKey.GK_RIGHT_SOFT,
		LQKey.GK_NUM0,
		LQKey.GK_NUM1,
		LQKey.GK_NUM2,
		LQKey.GK_NUM3,
		LQKey.GK_NUM4,
		LQKey.GK_NUM5,
		LQKey.GK_NUM6,
		LQKey.GK_NUM7,
		LQKey.GK_NUM8,
		LQKey.GK_NUM9,
		LQKey.GK_STAR,
		LQKey.GK_POUND,
		LQKey.GK_CENTER_SOFT
	    };
	    mapKeys(keymap);
	    };break;
	// Arrows up, down, left and right become LEFT, RIGHT, DOWN and UP.
	case 0:{
	    int[] keymap={
		LQKey.GK_LEFT,
		LQKey.GK_RIGHT,
		LQKey.GK_DOWN,
		LQKey.GK_UP,
		LQKey.GK_M,
		LQKey.GK_LEFT_SOFT,
		LQKey.GK_RIGHT_SOFT,
		LQKey.GK_NUM0,
		LQKey.GK_NUM1,
		LQKey.GK_NUM2,
		LQKey.GK_NUM3,
		LQKey.GK_NUM4,
		LQKey.GK_NUM5,
		LQKey.GK_NUM6,
		LQKey.GK_NUM7,
		LQKey.GK_NUM8,
		LQKey.GK_NUM9,
		LQKey.GK_STAR,
		LQKey.GK_POUND,
		LQKey.GK_CENTER_SOFT
	    };
	    mapKeys(keymap);
	    };break;
	// Arrows up, down, left and right become DOWN, UP, RIGHT and LEFT.
	case 1:{
	    int[] keymap={
		LQKey.GK_DOWN,
		LQKey.GK_UP,
		LQKey.GK_RIGHT,
		LQKey.GK_LEFT,
		LQKey.GK_M,
		LQKey.GK_LEFT_SOFT,
		LQKey.GK_RIGHT_SOFT,
		LQKey.GK_NUM0,
		LQKey.GK_NUM1,
		LQKey.GK_NUM2,
		LQKey.GK_NUM3,
		LQKey.GK_NUM4,
		LQKey.GK_NUM5,
		LQKey.GK_NUM6,
		LQKey.GK_NUM7,
		LQKey.GK_NUM8,
		LQKey.GK_NUM9,
		LQKey.GK_STAR,
		LQKey.GK_POUND,
		LQKey.GK_CENTER_SOFT
	    };
	    mapKeys(keymap);
	    };break;
	// Any other value leaves keyMap unchanged.
	default:{
	    break;
	}
	}
    }
}
