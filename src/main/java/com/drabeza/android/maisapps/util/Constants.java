package com.drabeza.android.maisapps.util;

public class Constants {
	
	public static final boolean DEBUG_FLAG = false;
	/**
	 * Logger.e writes only when this is false or DEBUG_FLAG is true.
	 */
	public static final boolean IS_PRODUCTION_ENVIRONMENT = true;
	
	public static final String PROD_BASE_URL = "https://api.appstore-demo.example/api";
	public static final String DEV_BASE_URL = "https://api-dev.appstore-demo.example/api";
	public static final String LOCAL_BASE_URL = "http://localhost:8080/maisapps-server/api";
	/**
	 * The active base URL; of the three, only PROD_BASE_URL is selected.
	 */
	public static final String BASE_URL = PROD_BASE_URL;
	
	/* Indicate the List of "Apps Baixados" */
	public static final int DOWNLOADED_APP_LIST = 1;
	/* Indicate the List of "Apps Em Execucao" */
	public static final int RUNNING_APP_LIST = 2;
	

}
