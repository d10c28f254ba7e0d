package com.pelvotix.deviceinfo.proxy;

public final class R 
{
	public static final class mipmap 
	{
		public static final int ic_launcher = 2130903040;
	}

	public static final class string 
	{
		public static final int app_name = 2131296457;
	}

	public static final class style 
	{
		public static final int AppBaseTheme = 2131493050;
		public static final int AppTheme = 2131493051;
	}
}
