/*
 * Mutable holder for one menu entry: display name, icon resource id, an action object and an id
 * string.
 */
package com.obbedor.app.core.common;

public class MenuItemConstants {

		public String itemName = "";
		public int itemIcon = 0;
		public Object operate = null;
		/**
		 * The constructor never sets this, so it stays null until assigned directly.
		 */
		public Object operateParam = null;
		public String itemId="";
		
		public MenuItemConstants(String itemName,int itemIcon,Object operate,String itemId){
			this.itemName = itemName;
			this.itemIcon = itemIcon;
			this.operate = operate;
			this.itemId=itemId;
		}

}
