package cn.game189.sms;

/**
 * Stand-in for the telecom SMS billing SDK's result listener: the three outcomes of a charge.
 */
public interface SMSListener {

	void smsOK(String code);

	void smsFail(String code, int reason);

	void smsCancel(String code, int reason);
}
