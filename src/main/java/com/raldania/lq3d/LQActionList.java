/*
 * Abstract registry that loads actions from a file path and returns them by name, keeping them in
 * m_actTable.
 */
package com.raldania.lq3d;

import java.util.Hashtable;

public abstract class LQActionList
{
	protected Hashtable m_actTable;
	
  	abstract public void loadActionList(String acsFile);
  	abstract public LQAction getAction(String name);
}
