/*
 * Wraps an int status code and turns codes into names. Zero means success, negative codes are
 * errors, and the small positive codes are outcomes that are not errors.
 */
package com.drarolix.ctl.util;

/**
 * Holds an Drarolix status code and maps status codes to their names.
 */
public final class StatusCode {
	/**
	 * The status code. Defaults to 0 (AWSTATUS_OK).
	 */
	public int code;

	/**
	 * Returns boolean flag to determine outcome of an operation.
	 *
	 * @param   result  Result code to test
	 * @return  Returns true if the result code is an error;
	 *          otherwise returns false.
	 */
	public static final boolean isError(int result) {
		// Only the sign is tested, so 1 (AWSTATUS_HANDLED) and other positive codes are not
		// errors, while any negative code is, even one nameOf does not know.
		return result < 0;
	}

	@Override
	public String toString() { return nameOf(code); }

	public static String nameOf(int code) {
		// Codes missing from the table, such as -19, -26 or 4, fall through to the default string;
		// -23 returns both of its names in one string.
		switch (code) {
			case 0:
				return "AWSTATUS_OK";
			case -1:
				return "AWSTATUS_ERROR";
			case -2:
				return "AWSTATUS_OUTOFMEMORY";
			case -3:
				return "AWSTATUS_NOSUCHPLANE";
			case -4:
				return "AWSTATUS_BADPREFERENCES";
			case -5:
				return "AWSTATUS_NOSUCHRESOURCE";
			case -6:
				return "AWSTATUS_BADPLANE";
			case -7:
				return "AWSTATUS_GRAPHICSDBFAILED";
			case -8:
				return "AWSTATUS_BADDEPTH";
			case -9:
				return "AWSTATUS_OUTOFHEAP";
			case -10:
				return "AWSTATUS_OUTOFSTORAGE";
			case -11:
				return "AWSTATUS_QUIT";
			case -12:
				return "AWSTATUS_NOSUCHDATABASE";
			case -13:
				return "AWSTATUS_BADCHECKSUM";
			case -14:
				return "AWSTATUS_BADVERSION";
			case -15:
				return "AWSTATUS_EXPIRED";
			case -16:
				return "AWSTATUS_ALREADYRUNNING";
			case -17:
				return "AWSTATUS_BADRESOLUTION";
			case -18:
				return "AWSTATUS_NOTSUPPORTED";
			case -20:
				return "AWSTATUS_REGDECRYPTFAILED";
			case -21:
				return "AWSTATUS_REGWRONGAPP";
			case -22:
				return "AWSTATUS_REGINVALIDCHAR";
			case -23:
				return "AWSTATUS_REGNOTBETA or AWSTATUS_REGNOTRETAIL";
			case -24:
				return "AWSTATUS_REGNOTVFS";
			case -25:
				return "AWSTATUS_REGNOOWNERNAME";
			case -60:
				return "AWSTATUS_LVL";
			case -30:
				return "AWSTATUS_NOVSKSCREEN";
			case -50:
				return "AWSTATUS_BADREFERENCE";
			case -100:
				return "AWSTATUS_APPBASE";
			case 1:
				return "AWSTATUS_HANDLED";
			case 2:
				return "AWSTATUS_IGNORED";
			case 3:
				return "AWSTATUS_MODULEDISABLED";
			default:
				return "unkown error";
		}
	}
}
