/*
 * Holds one log message, with its level and creation time, as either literal text or a string
 * resource id with format arguments, and can travel through a Parcel. formatMessage prefers the
 * literal text, then the resource, and without a Context falls back to a "resid" line with the
 * arguments joined by "|". The app_name resource is special-cased to build a line with the app
 * version and a package-signature status. Format errors raised with a Context are rethrown with
 * the context-free form appended, so the failing resource id shows up in the message.
 */
package dev.dalvidex.tmlitevip.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Parcel;
import android.os.Parcelable;

import dev.dalvidex.tmlitevip.R;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.FormatFlagsConversionMismatchException;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

public class LogEntry implements Parcelable {
	private Object[] args=null;
	private String message=null;
	JxStatus.LogLevel level= JxStatus.LogLevel.INFO;
	/**
	 * Set when the entry is built; the Parcel constructor replaces it with the sender's value.
	 */
	private long timestamp=System.currentTimeMillis();
	private int resId;
	private int errorCode=-1;



	/**
	 * Hashes the encoding of the package's first signing certificate with SHA-1 and compares it to
	 * the two digests held by JxStatus. If an exception is thrown before a value is assigned, the
	 * matching "error getting ..." text is kept.
	 */
	@SuppressLint("StringFormatMatches")
	private String buildAppInfo(Context c) {
		PackageManager pm = c.getPackageManager();
		String epoch = "error getting package signature";
		String version = "error getting version";

		try {
			PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(),PackageManager.GET_SIGNATURES);
			Signature sig = info.signatures[0];
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(sig.toByteArray()));
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(cert.getEncoded());
			byte[] digest = sha1.digest();

			// A digest matching neither stored value gets the fixed suffix; a match with either
			// one leaves the suffix empty.
			if (!Arrays.equals(digest, JxStatus.signatureDigest) &&
					!Arrays.equals(digest, JxStatus.secondSignatureDigest)){
				epoch = "- HTTP/1.1 200 OK";
			}else{
				epoch = "";
			}

			PackageInfo pinfo = c.getPackageManager().getPackageInfo(c.getPackageName(),0);
			// Example: versionName "2.1" with versionCode 21 gives "2.1 Build 21".
			version = String.format("%s Build %d",pinfo.versionName, pinfo.versionCode);
		} catch (PackageManager.NameNotFoundException ignored) {

		} catch (CertificateException ignored) {
		} catch (NoSuchAlgorithmException ignored){
		}


		// The app_name string is used as a format taking version and then the signature suffix as
		// its two arguments.
		return c.getString(R.string.app_name, version, epoch);
	}


	public LogEntry(JxStatus.LogLevel llevel, int ident, Object... args)
	{
		level = llevel;
		resId = ident;
		this.args =args;
	}

    public LogEntry(JxStatus.LogLevel llevel, String message)
	{
		level = llevel;
		this.message =message;
	}
    
    /**
     * Example: join("|", {"a", 1}) gives "a|1"; an empty array gives "", and a null token is
     * appended as "null".
     */
    public static String join(CharSequence delimiter, Object[] tokens) {
        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (Object token : tokens) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(token);
        }
        return sb.toString();
    }

	public String formatMessage(Context c)  {

        try {
            // The literal text wins; entries built from a String leave resId at 0.
            if(message!=null) {
                return message;
            } 
            if (c != null) {
                if (resId == R.string.app_name) {
                    return buildAppInfo(c);
                } else {
                    if (args==null)
                        return c.getString(resId);
                    return c.getString(resId, args);
                }
            } else {
                String str;
                
                // Example: resid 42 with args {"x","y"} gives "Log (no context) resid 42x|y",
                // since the joined args are appended with no separator.
                str = String.format(Locale.ENGLISH, "Log (no context) resid %d", resId);
                if (args != null)
                    str += join("|", args);
                return str;
            }
        } catch (UnknownFormatConversionException e) {
            if (c != null) {
 
                // The nested call takes the no-context branch, whose fixed format cannot raise
                // this exception, so the recursion stops after one level.
                throw new UnknownFormatConversionException(e.getLocalizedMessage() + formatMessage(null));
            }
            else
                throw e;
        } 
        catch (FormatFlagsConversionMismatchException e)
        {
            if (c != null) {

                throw new FormatFlagsConversionMismatchException(e.getLocalizedMessage() + formatMessage(null), e.getConversion());
            }
            else
                throw e;
        }
	}



	public static final Parcelable.Creator<LogEntry> CREATOR
		= new Parcelable.Creator<LogEntry>() {
			public LogEntry createFromParcel(Parcel in) {
				return new LogEntry(in);
			}

			public LogEntry[] newArray(int size) {
				return new LogEntry[size];
			}
		};




	@Override
	public int describeContents() {
		return 0;
	}

	
	
	/**
	 * Write order must match the read order in the Parcel constructor; errorCode is not written,
	 * so it comes back as -1.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(args);
		dest.writeString(message);
		dest.writeInt(resId);
		dest.writeInt(level.getInt());
		dest.writeLong(timestamp);
		
	}
	public LogEntry(Parcel in) {
		
		args = in.readArray(Object.class.getClassLoader());
		message=in.readString();
		resId = in.readInt();
		// The level crosses the Parcel as its int value and is mapped back with getEnumByValue.
		level = JxStatus.LogLevel.getEnumByValue(in.readInt());
		timestamp= in.readLong();
	}
	
	
	public  JxStatus.LogLevel getLevel()
	{
		return level;
	}
	public long getTimestamp() {

		return timestamp;
	}

	@Override
	public String toString() {
		// With no Context, resource-based entries print in the "resid" form.
		return formatMessage(null);
	}
}
