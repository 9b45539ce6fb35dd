/*
 * Holds a device PIN as a fixed array of 16 chars that maps byte for byte to and from the device's
 * data format, and shows it in the UI as a label followed by an edit field. The static default
 * comes from a string resource, and initialize must load it before getDefaultPin is called.
 * checkElements validates the typed text and shows an error dialog on bad input. setElements
 * copies changed text into the array and pads it with zeros.
 */
package velvefen.sicc.device.pin;

import android.content.Context;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.base.UIPart;
import velvefen.sicc.ui.dialog.DialogError;
import velvefen.sicc.ui.element.UIText;
import velvefen.sicc.ui.element.edit.UIEditText;

import java.util.ArrayList;

public class DevicePin implements UnitedDataInterface,UIPart {

	public static final byte[] lastVersion={1,9,50};
	static char defaultPin[];
	static final String TAG="pin_device";
    /**
     * Size of the PIN buffer and of its encoded form, in chars and in bytes.
     */
    static final int length=16;
    /**
     * Fewest characters a PIN may have; check enforces it by requiring the first minimum chars to
     * be non-zero.
     */
    static final int minimum=6;
    
    /**
     * Positions after the PIN text hold 0 as padding.
     */
    char[] values;
    
	public DevicePin() {
		super();
        values=new char[length];
	}
	@Override
	public byte[] encode() throws Exception {
        // Each char is cut to its low byte, so a char above 255 does not survive a round trip.
        byte [] ret=new byte[length];
        
        for(int i=0;i<length;i++){
            ret[i]=(byte) values[i];
        }
        
		return ret;
	}

	@Override
	public boolean decode(byte[] data, int position) throws Exception{
        for(int i=0;i<length;i++){
            values[i]=(char) data[position+i];
        }
		return false;
	}

	@Override
	public boolean check() {
	    // Valid when the first six chars are non-zero and every non-zero char is a letter or
	    // digit, with zeros counted as padding. A zero after the sixth char, as in abcdef, 0, g,
	    // still passes.
	    for(int i=0;i<minimum;i++) if(values[i]==0) return false;
	    for(int i=0;i<length;i++) if(values[i]!=0 && !Character.isLetterOrDigit(values[i])) return false;
	    return true;
	}
	
	/**
	 * data must hold at most length bytes; positions past data.length keep their old chars.
	 */
	public void parseMqttPin(byte[]data){
	    for(int i=0;i<data.length;i++) values[i]=(char) data[i];
	}

    @Override
    public String toString(){
        String ret = "";
        for(int i=0;i<length;i++)ret+=values[i];
        return ret;
    }
    
    /**
     * Drops padding and any other char that is not a letter or digit, so abc123 followed by ten
     * zeros gives abc123.
     */
    public String toHumanString(){
        String ret = "";
        for(int i=0;i<length();i++)if(Character.isLetterOrDigit(values[i]))ret+=values[i];
        return ret;
    }
    
    /**
     * ns must have at most length characters. The rest is filled with zeros so that no chars
     * remain from a longer earlier PIN.
     */
    public void setString(String ns){
        int i=0,ts=ns.length();
        for(;i<ts;i++){
            values[i]=ns.charAt(i);
        }
        for(;i<length;i++){
            values[i]=0;
        }
    }
    
    /**
     * pin must hold at least length chars.
     */
    public void setValue(char[] pin){
        for(int i=0;i<length;i++){
            values[i]=pin[i];
        }
    }
    
    /**
     * Compares all 16 positions, padding included. It takes a DevicePin, so it overloads
     * Object.equals rather than overriding it.
     */
    public boolean equals(DevicePin pin){
        for(int i=0;i<length;i++){
            if(pin.values[i]!=values[i]) return false;
        }
        return true;
    }

	public static void initialize(Context context) {
		String str=context.getResources().getString(R.string.default_pin);
		
		// A resource string longer than 16 is cut; with a shorter one the remaining chars stay 0
		// from the new array.
		defaultPin=new char[length];
        int ts=Math.min(length, str.length());
        for(int i=0;i<ts;i++){
            defaultPin[i]=str.charAt(i);
        }
	}
	
	public static DevicePin getDefaultPin(){
	    // Returns a fresh copy, so editing it leaves defaultPin unchanged.
	    DevicePin dpin=new DevicePin();
	    dpin.setValue(defaultPin);
	    return dpin;
	}
	
	public static DevicePin mqttPin(byte[]mqttData){
	    DevicePin dpin=new DevicePin();
	    dpin.parseMqttPin(mqttData);
	    return dpin;
	}

    public int position(){
        return 0;
    }
    public int length(){
        return length;
    }

    @Override
    public ArrayList<UIElement> getElements() {
        ArrayList<UIElement> ret= new ArrayList<UIElement>();
        ret.add(new UIText("PIN", 1));
        ret.add(new UIEditText(toHumanString(), "PIN"));
        return ret;
    }

    @Override
    public int elementNumber() {
        return 2;
    }

    @Override
    public boolean setElements(ArrayList<UIElement> pl,int pos) throws Exception {
        if(pl.size()<elementNumber()+pos) throw new Exception("Elements list not large enough");
        boolean isChanged = false;
        UIElement el = pl.get(pos + 1);
        if(!(el instanceof UIEditText)) throw new Exception("Station Element at "+(pos+2)+"/"+pos+" not UIEditText");
        String newtext= ((UIEditText)el).getText();
        // Compares with the visible text, so only a real edit marks the PIN as changed.
        if(!toHumanString().equals(newtext)){
            setString(newtext);
            isChanged=true;
        }
        return isChanged;
    }
    
    public boolean checkElements(ArrayList<UIElement> pl,int pos) throws Exception {
        if(pl.size()<elementNumber()+pos) throw new Exception("Elements list not large enough");
        UIElement el = pl.get(pos + 1);
        if(!(el instanceof UIEditText)) throw new Exception("Station: Element at "+(pos+2)+"/"+pos+" not UIEditText");
        UIEditText ed = (UIEditText) el;
        
        // The code from checkPinString picks the message, and 0 returns true without a dialog.
        int errorCode=checkPinString(ed.getText());
            
            String err=MainActivity.instance.getResources().getString(R.string.dialog_error);
            String errval="";
            switch(errorCode){
                case(0):return true;
                case(1):errval="Pin can't be empty";break;
                case(2):errval="Max pin length is "+length;break;
                case(3):errval="Min pin length is "+minimum;break;
                case(4):errval="Pin must be alphanumeric";break;
            }
            DialogError dialog=new DialogError();
            dialog.setTitle(err);
            dialog.setText(errval);
            dialog.show();
        return false;
    }

    public int checkPinString(String s){
        // The checks run in order, so a 20-char string with symbols gives 2 (too long) rather than
        // 4.
        if(s==null || s.length()==0) return 1;
        
        if(s.length()>length) return 2;
        
        if(s.length()<minimum) return 3;
        
        for(int i=0;i<s.length();i++){
            if(!Character.isLetterOrDigit(s.charAt(i))) return 4;
        }
        return 0;
    }
}
