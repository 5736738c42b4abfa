// Stand-in for the Kiip rewards SDK: keeps the session, answers a saved moment on the main looper
// with a poptart whose content is the moment (quantity: the moment's value, else 1), and reports
// a shown poptart's content to the OnContentListener, unsigned (no Kiip server). System property
// stub.kiip.fail=true makes saves fail; a save outside a session fails too.
package me.kiip.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class Kiip
{
	public interface Callback
	{
		void onFinished(Kiip kiip, Poptart poptart);
		void onFailed(Kiip kiip, Exception exception);
	}

	public interface OnContentListener
	{
		void onContent(Kiip kiip, String content, int quantity, String transactionId, String signature);
	}

	private static Kiip s_Instance;
	private boolean m_InSession;
	private int m_Transactions;
	private OnContentListener m_ContentListener;

	public static Kiip init(Application application, String appKey, String appSecret)
	{
		return new Kiip();
	}

	public static void setInstance(Kiip kiip)
	{
		s_Instance = kiip;
	}

	public static Kiip getInstance()
	{
		return s_Instance;
	}

	public void setOnContentListener(OnContentListener listener)
	{
		m_ContentListener = listener;
	}

	public void startSession(Callback callback)
	{
		m_InSession = true;
		answer(callback, null, null);
	}

	public void endSession(Callback callback)
	{
		m_InSession = false;
		answer(callback, null, null);
	}

	public void saveMoment(String momentId, Callback callback)
	{
		saveMoment(momentId, 1, callback);
	}

	public void saveMoment(String momentId, double value, Callback callback)
	{
		if (Boolean.getBoolean("stub.kiip.fail"))
			answer(callback, null, new Exception("save of moment " + momentId + " failed"));
		else if (!m_InSession)
			answer(callback, null, new IllegalStateException("no session"));
		else
			answer(callback, new Poptart(this, momentId, (int) value), null);
	}

	private void answer(final Callback callback, final Poptart poptart, final Exception error)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (error != null)
					callback.onFailed(Kiip.this, error);
				else
					callback.onFinished(Kiip.this, poptart);
			}
		});
	}

	void reportContent(Poptart poptart)
	{
		m_ContentListener.onContent(this, poptart.m_Content, poptart.m_Quantity, "txn-" + (++m_Transactions), null);
	}
}
