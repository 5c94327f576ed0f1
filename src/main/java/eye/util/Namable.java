package eye.util;

public interface Namable  extends Labelable{
	public String getName();
	

	/** a string handle - label, name, or toString */
	default public String toHandle(){
		String s;
		if ((s = getLabel()) != null)
			return s;
		else if ((s = getName()) != null)
			return s;
		else
			return toString();
	}	
}
