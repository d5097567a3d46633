/*
 * Integer result codes used across the launcher. The common codes are negative with 0 as success.
 * The package codes are positive hexadecimal values, apart from success 0 and the unknown case -1.
 * The GGEE codes run from -1 down to -8, with -32768 for unknown.
 */
package com.galsanix.vividruntime.launcher;

public class MyErrorCode {
	// common error code
	public final static int E_SUCCESS		= 0;
	public final static int E_ACCES			= -1;
	public final static int E_BUSY			= -8;
	public final static int E_NOSYS			= -27;
	public final static int E_NOTCONN		= -28;
	public final static int E_NO_DATA		= -29;
	public final static int E_NOTSUPPORT	= -31;
	public final static int E_EPERM			= -33;
	public final static int E_INVAL			= -17;
	public final static int E_CONNRESET		= -10;
	public final static int E_HOSTUNREACH	= -15;
	public final static int E_IO			= -18;
	public final static int E_PERMISSION	= -37;
	public final static int E_NOMEM			= -25;
	public final static int E_TRY_AGAIN     = -37;

	// http error code
	public final static int E_HTTP_FILEIO 	= -24;
	/**
	 * Same value as E_IO, so the two compare equal wherever they are tested.
	 */
	public final static int E_HTTP_IO		= -18;
	
	public final static int RPK_PACKAGE_SUCCESS							= 0;
	
	/**
	 * Each package error code is a distinct multiple of 0x10000 with its low 16 bits zero.
	 */
	public static final int RPK_PACKAGE_ERROR_RO_RESCODE 				= 0x110000;
	public static final int RPK_PACKAGE_ERROR_RO_CONTENTTYPE 			= 0x120000;
	public static final int RPK_PACKAGE_ERROR_RO_EXCEPTION	 			= 0x130000;
	
	public static final int RPK_PACKAGE_ERROR_ROXML_BODYNUM 			= 0x140000;
	public static final int RPK_PACKAGE_ERROR_ROXML_ANALYSIS 			= 0x150000;
	public static final int RPK_PACKAGE_ERROR_ROXML_EXCEPTION 			= 0x160000;
	
	public static final int RPK_PACKAGE_ERROR_NETWORK_RESCODE 			= 0x170000;
	public static final int RPK_PACKAGE_ERROR_NETWORK_SIZECHECK 		= 0x180000;
	public static final int RPK_PACKAGE_ERROR_NETWORK_RANGE			= 0x190000;
	
	public static final int RPK_PACKAGE_ERROR_FILE_ACCESS				= 0x1A0000;
	public static final int RPK_PACKAGE_ERROR_FILE_DISKFULL			= 0x1B0000;
	public static final int RPK_PACKAGE_ERROR_CONNECT_EXCEPTION		= 0x1C0000;
	public static final int RPK_PACKAGE_ERROR_SERVICE_DEAD				= 0x1D0000;
	public static final int RPK_PACKAGE_ERROR_SIGNATURE				= 0x1E0000;
	
	public static final int RPK_PACKAGE_ERROR_DOWNLOAD_UNKWON			= 0x100000;
	public static final int RPK_PACKAGE_ERROR_INSTALL					= 0x400000;
	public static final int RPK_PACKAGE_ERROR_UNINSTALL					= 0x600000;
	
	public static final int RPK_PACKAGE_ERROR_UNKWON					= -1;
	
	// GGEE
	public static final int GGEE_SUCCESS                              = 0;
	public static final int GGEE_ERROR_SYSTEM                         = -1;
	public static final int GGEE_ERROR_NOT_SUPPORT                    = -2;
	public static final int GGEE_ERROR_OUTOFMEMORY                    = -3;
	public static final int GGEE_ERROR_FILE_IO                        = -4;
	public static final int GGEE_ERROR_BAD_ARGUMENT                   = -5;
	public static final int GGEE_ERROR_NETWORK                        = -6;
	public static final int GGEE_ERROR_NO_MEMBERSHIP                  = -7;
	public static final int GGEE_ERROR_NO_DEFINED                     = -8;
	public static final int GGEE_ERROR_UNKWON                         = -32768;
}
