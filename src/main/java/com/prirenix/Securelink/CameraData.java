/*
 * Serializable record of one camera's settings and capabilities, passed between activities in
 * Bundles under the key "CameraData".
 */
package com.prirenix.Securelink;

import java.io.Serializable;

public class CameraData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	 public String name = null; //Camera name
	 public String camId = null;//Camera ID
	 public String password = null;//Camera's password 
	 public String[] admin_account = null;//the admin's account
	 public String save_account = null;
	 public String save_password = null;
	 public int save_admin = 0;
	 public String registerId;
	 /**
	  * The support_* fields start at -1 rather than 0, so an unset value is told apart from a
	  * zero.
	  */
	 public int support_sdCard = -1;
	 public int  support_speaker = -1; 
	 public int  stop_button_status = 0;
	 public int       push_event;
	 public int		support_night_mode = -1;
	 public String path = null;
	 public int streamingType = 0;
	 public int updateIcon;
	 /**
	  * model_id through camColor have the same types as the fields that
	  * CamIDOnlineStatusData.Parse fills.
	  */
	 public int model_id = 0;	 
	 public int function_version = 0;	
	 public int function_usage = 0;	
	 public byte[] function_bits = null;
	 public byte camColor = 0;
}
