package com.alvorio.healthme;

import java.util.Locale;

public class GetLanguage {

	    // Maps the default locale to "zh_CN" or "en"; any other locale is returned as is
	    public String getLanguage()  
	    {
	    	String lang = Locale.getDefault().toString();
	    	
	    	if (lang.contains("zh_CN")){
	    		lang = "zh_CN";
	    	}else
	    	if (lang.contains("en_")){
	    		lang = "en";
	        }	
	      	return lang;
	    }
}
