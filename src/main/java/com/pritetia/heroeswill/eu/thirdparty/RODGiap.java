/*
 * Bridges a Cocos2d-x GL view to Google Play in-app billing through IabHelper. The native side
 * posts Messages to mRequestHandler, and each message's what code picks one of four requests:
 * price lookup, purchase, lookup of an owned product, or consume. Each request lazily builds and
 * sets up the helper and runs an asynchronous query, purchase or consume. The matching listener
 * answers through sendCCEvent, usually queued on the GL thread and tagged with the code saved in
 * responseid. Static fields carry state between these steps: the current item code, the last owned
 * Purchase with its JSON and signature, and the onConsumeAsync flag that makes the handler ignore
 * requests while a consume is pending.
 */
package com.pritetia.heroeswill.eu.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pritetia.heroeswill.eu.Consts;
import com.pritetia.heroeswill.eu.util.IabHelper;
import com.pritetia.heroeswill.eu.util.IabResult;
import com.pritetia.heroeswill.eu.util.Inventory;
import com.pritetia.heroeswill.eu.util.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;

public class RODGiap {

	final private static String TAG = "RODGiap";
	/**
	 * Static, so every instance shares it and the last one constructed receives all replies.
	 */
	private static Cocos2dxGLSurfaceView mRODGLView = null;
	/**
	 * Created in the constructor, so handleMessage runs on the looper of the thread that builds
	 * this object; mQueryFinishedListener also posts to it to request the next price batch.
	 */
	public static Handler mRequestHandler;

	public static String PlayerUniqueNumber = "";
	 /**
	  * Holds the what code of the most recent handler message; every reply except the consume
	  * result carries it, so a new request arriving before a callback fires changes the code that
	  * callback reports.
	  */
	 private static int responseid = -1;
	
	// The helper object
	static IabHelper mHelper = null;
	static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	static String ItemCode = "android.test.purchased";
	static String ItemPrice = "";
	static String ItemCodesJson = "";
	/**
	 * Last owned or just-bought purchase, set by the inventory and purchase listeners; the consume
	 * request acts only when its SKU equals the requested code.
	 */
	static Purchase checkitemPurchase = null;
	/**
	 * Product code paired with checkitemPurchase; a consume request for "current" resolves to it.
	 */
	public static String checkProductCode;
	static String OriginalJson = "";
	static String Signature = "";
	/**
	 * True from the start of consumeAsync until mConsumeFinishedListener runs; while it is set,
	 * every handler branch does nothing, so requests sent meanwhile are dropped rather than
	 * delayed.
	 */
	static boolean onConsumeAsync = false;

	Activity mRODActivity = null;

	/**
	 * Product codes still waiting for a price query, filled from the JSON after setup and drained
	 * ten at a time.
	 */
	List<String> additionalOriginSkuList = new ArrayList<String>();
	/**
	 * Codes of the batch in flight; mQueryFinishedListener reports prices for exactly these.
	 */
	List<String> additionalCopiedSkuList = new ArrayList<String>();

	/**
	 * Hands an activity result to the helper so a launched purchase flow can finish; the return
	 * value says whether the helper claimed it.
	 */
	public static boolean isInAppResult(int iRequestCode, int iResultCode, Intent iDataIntent){
		return mHelper.handleActivityResult(iRequestCode ,iResultCode ,iDataIntent);
	}

	public RODGiap(Activity l_act, Cocos2dxGLSurfaceView l_glview) {
		mRODActivity = l_act;
		mRODGLView = l_glview;

		mRequestHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Saved before dispatch so the asynchronous listeners can tag their replies with
				// this request's code.
				responseid = msg.what;
				Consts.JNIFuncCode jnifunc = Consts.JNIFuncCode.valueOf(msg.what);
				// 商品価格読み込み
				if(jnifunc.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_DETAILSINAPP) == 0)
				{
					// The JSON is parsed only during first-time setup; later follow-up messages
					// carry an empty body.
					ItemCodesJson = (String) msg.obj;

					if(onConsumeAsync == false)
					{
						// A live helper means this is a follow-up message from
						// mQueryFinishedListener, so the next batch is taken from the pending
						// list; for example, 23 codes go out as batches of 10, 10 and 3.
						if (mHelper != null)
						{
							// Query the next batch of at most 10 items
							additionalCopiedSkuList.clear();
							int sCount = 10;

							if (additionalOriginSkuList.size() < sCount)
								sCount = additionalOriginSkuList.size();

							for (int i = 0 ; i < sCount ; ++i)
							{
								additionalCopiedSkuList.add(additionalOriginSkuList.get(i));
							}

							// Removing index 0 sCount times drops exactly the codes just copied
							// and keeps the remainder in order.
							for (int i = 0 ; i < sCount ; ++i)
							{
								additionalOriginSkuList.remove(0);
							}

							mHelper.queryInventoryAsync(true, additionalCopiedSkuList, mQueryFinishedListener);

							return;
						}

						// For the first price request, the helper is created and set up, and the
						// JSON is parsed only once setup succeeds.
						mHelper = new IabHelper(mRODActivity, base64EncodedPublicKey);

						// enable debug logging (for a production application, you should set this to false).
						mHelper.enableDebugLogging(false);

						mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
						{
							public void onIabSetupFinished(IabResult result)
							{
								// Setup failed or the helper was disposed in the meantime.
								if (!result.isSuccess() || mHelper == null)
								{
									// A setup failure, or a dispose during setup, ends the price
									// lookup with an all-null event on the GL thread.
									mRODGLView.queueEvent(new Runnable()
									{
										public void run()
										{
											disposeHelper();
											mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
										}
									} );
									return;
								}

								try
								{
									// Expects an array of objects each holding an itemcode string,
									// such as [{"itemcode":"a"}]; other shapes throw JSONException
									// and end in the catch below.
									JSONArray aryJSONStrings = new JSONArray(ItemCodesJson);

									additionalOriginSkuList.clear();

									additionalCopiedSkuList.clear();

									for (int i = 0; i < aryJSONStrings.length(); i++)
									{
										additionalOriginSkuList.add(aryJSONStrings.getJSONObject(i).getString("itemcode"));
									}

									additionalCopiedSkuList.clear();

									int sCount = 10;

									if (additionalOriginSkuList.size() < sCount)
										sCount = additionalOriginSkuList.size();

									for (int i = 0 ; i < sCount ; ++i)
									{
										additionalCopiedSkuList.add(additionalOriginSkuList.get(i));
									}

									for (int i = 0 ; i < sCount ; ++i)
									{
										additionalOriginSkuList.remove(0);
									}

									mHelper.queryInventoryAsync(true, additionalCopiedSkuList, mQueryFinishedListener);

								}
								catch (JSONException je)
								{
									Log.e(TAG, je.toString());

									mRODGLView.queueEvent(new Runnable()
									{
										public void run()
										{
											disposeHelper();
											mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
										}
									} );
								}
							}
						} );
					}
				}
				// 商品購入状態及び消費可否のクエリ
				else if(jnifunc.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_STARTINAPP) == 0)
				{
					if(onConsumeAsync == false)
					{
						// Stores the requested product for mGotInventoryListener, which either
						// finds it among owned purchases or starts buying it; setup and the query
						// run here only when no helper exists yet.
						ItemCode = (String) msg.obj;

						if(mHelper == null)
						{
							mHelper = new IabHelper(mRODActivity, base64EncodedPublicKey);

							mHelper.enableDebugLogging(false);

							mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
							{
								public void onIabSetupFinished(IabResult result)
								{
									if (result.isSuccess() && mHelper != null)
									{
										try
										{
											mHelper.queryInventoryAsync(mGotInventoryListener);
										}
										catch (IllegalStateException e)
										{
											// queryInventoryAsync can throw IllegalStateException;
											// the user is asked to retry and the request ends with
											// an all-null event.
											Toast.makeText(mRODActivity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();

											mRODGLView.queueEvent(new Runnable()
											{
												public void run()
												{
													disposeHelper();
													mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
												}
											} );
										}
									}
									else
									{
										mRODGLView.queueEvent(new Runnable()
										{
											public void run()
											{
												disposeHelper();
												mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
											}
										} );
									}
								}
							});
						}

						onConsumeAsync = false;
					}
				}
				// 商品の特定
				else if(jnifunc.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_CHECKERRORITEMINAPP) == 0)
				{
					if(onConsumeAsync == false)
					{
						// This branch sets the payload string used by verifyDeveloperPayload and
						// passed to the purchase flow; the start request reads whatever value was
						// last stored here.
						PlayerUniqueNumber = (String) msg.obj;

						if(mHelper == null)
						{
							mHelper = new IabHelper(mRODActivity, base64EncodedPublicKey);

							mHelper.enableDebugLogging(false);

							mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
							{
								public void onIabSetupFinished(IabResult result)
								{
									if (result.isSuccess() && mHelper != null)
									{
										try
										{
											mHelper.queryInventoryAsync(mGotInventoryListener);
										}
										catch (IllegalStateException e)
										{
											Toast.makeText(mRODActivity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
											disposeHelper();
										}
									}
									else
									{
										disposeHelper();
									}
								}
							});
						}
						else
						{
							// With a helper already set up, the inventory query runs straight
							// away.
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					}
				}
				// 在庫商品の特定コード
				else if(jnifunc.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_CONSUMINGITINAPP) == 0)
				{
					if(onConsumeAsync == false)
					{
						ItemCode = (String) msg.obj;

						// "current" stands for the product found by the last check or purchase.
						if(ItemCode.compareTo("current") == 0)
						{
							Log.e(TAG, "ItemCode current");
							ItemCode = checkProductCode;
						}

						if(checkitemPurchase == null)
						{
							Log.e(TAG, "checkitemPurchase is null");
						}

						// Consumes only a purchase already held for this exact code; if any
						// condition fails, no event is sent back.
						if(checkitemPurchase != null && checkitemPurchase.getSku().equals(ItemCode) && mHelper != null)
						{
							onConsumeAsync = true;
							// You own it. Consume it.
							mHelper.consumeAsync(checkitemPurchase, mConsumeFinishedListener);
						}
					}
				}
			}
		};
	}

	/**
	 * Formats a plain decimal string with comma thousand separators; null, empty or non-numeric
	 * input yields "0".
	 */
	public String setComma(String numStr)
	{
		if (numStr == null || numStr.isEmpty()) // 입력값이 null 이거나 빈값일 경우 zero로 치환
			numStr="0";

		// Accepts an optional sign, an integer part without leading zeros, and an optional
		// fraction and exponent; inputs such as "007" or "1,000" fail and return "0".
		String numberPattern = "^[-+]?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][-+]?[0-9]+)?$";
		//java 에서 제공하는 정규표현식 리턴하는 매소드
		boolean isNumber = numStr.matches(numberPattern);

		if(isNumber == false)
		{
			numStr = "0";
			return numStr;
		}

		// Splits off the last three digits of the leading digit run, so "1234567" becomes
		// "1234,567" and then "1,234,567"; the loop stops once fewer than four digits precede the
		// first comma, and the fraction is never touched.
		Pattern p = Pattern.compile("(^[+-]?\\d+)(\\d{3})");
		//java 에서 제공하는 정규표현식을 사용하기 위한 클래스 설정입니다.

		Matcher regexMatcher = p.matcher(numStr);
		//numStr에 패턴한 정규표현식을 대입합니다.

		while(regexMatcher.find())
		{
			numStr = regexMatcher.replaceAll("$1,$2");
			// The reset is needed because the matcher still points into the previous string.
			regexMatcher.reset(numStr);
		}

		return numStr;
	}


	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if (result.isSuccess() == true && verifyDeveloperPayload(purchase) == true)
			{
				// Kept so a later consume request for this code, or for "current", can find it.
				checkitemPurchase = purchase;
				checkProductCode = ItemCode;

				OriginalJson = purchase.getOriginalJson();
				Signature = purchase.getSignature();

				mRODGLView.queueEvent(new Runnable()
				{
					public void run()
					{
						mRODGLView.sendCCEvent(responseid, checkProductCode, OriginalJson, Signature, 0, 0, 0);
					}
				} );
			}
			else
			{
				mRODGLView.queueEvent(new Runnable()
				{
					public void run()
					{
						disposeHelper();
						mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
					}
				} );
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		// Runs whether or not the consume succeeded: it clears onConsumeAsync and replies with the
		// consume code's ordinal rather than with responseid.
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			mRODGLView.queueEvent(new Runnable()
			{
				public void run()
				{
					disposeHelper();

					onConsumeAsync = false;

					mRODGLView.sendCCEvent(Consts.JNIFuncCode.E_JNI_FUNC_CONSUMINGITINAPP.ordinal(), null, null, null, 0, 0, 0);
				}
			} );
	    }
	};

	// Reports the prices of the queried batch, then requests the next batch if any remain.
	   IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
	   {
			public void onQueryInventoryFinished(IabResult result, final Inventory inventory)
			{
					if (result.isFailure())
					{
							mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
					}
					else
					{
							mRODGLView.queueEvent(new Runnable()
							{
								public void run()
								{
									if (additionalOriginSkuList.size() == 0)
									{
										disposeHelper();
									}

									for (int i = 0 ; i < additionalCopiedSkuList.size() ; ++i)
									{
										ItemCode = additionalCopiedSkuList.get(i);

										if (inventory.hasDetails(ItemCode) && inventory.getSkuDetails(ItemCode) != null)
										{
											ItemPrice = inventory.getSkuDetails(ItemCode).getPrice();

											// Won prices are stripped to digits, scaled by 1.1,
											// truncated to int and regrouped, so "₩1,000" becomes
											// 1000, then 1100, then "₩1,100"; other currencies
											// pass through exactly as the store formatted them.
											if(ItemPrice.contains("₩"))
											{
												ItemPrice = ItemPrice.replaceAll("₩", "");
												ItemPrice = ItemPrice.replaceAll(",", "");
												ItemPrice = ItemPrice.trim();
												// parseInt needs only digits to remain after
												// removing the symbol and commas and trimming.
												ItemPrice="₩"+setComma(String.valueOf((int)(Integer.parseInt(ItemPrice)*1.1)));
												mRODGLView.sendCCEvent(responseid, ItemCode, ItemPrice, null, 0, 0, 0);
											}
											else
											{
												mRODGLView.sendCCEvent(responseid, ItemCode, ItemPrice, null, 0, 0, 0);
											}
										}
									}

									// An empty pending list ends the lookup: the helper is
									// released and an all-null event marks the end of the prices.
									// Otherwise a message with the same code and an empty body
									// re-enters the handler, whose live helper sends the next
									// batch.
									if (additionalOriginSkuList.size() == 0)
									{
										disposeHelper();

										mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
									}
									else
									{
										Message msg_getLocalPrice = Message.obtain();
										msg_getLocalPrice.what = responseid;
										msg_getLocalPrice.obj = "";
										mRequestHandler.sendMessage(msg_getLocalPrice);
									}
								}
							} );
					}
		   	}
	   	};


	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			// Returns early if the helper was disposed while the query ran.
			if(mHelper == null)
				return;

			if (result.isSuccess())
			{
				Log.d(TAG, "Query inventory was successful.");

				// Branches on the request code saved when the message arrived.
				Consts.JNIFuncCode jnifunc = Consts.JNIFuncCode.valueOf(responseid);

				if(jnifunc.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_STARTINAPP) == 0)
				{
					// 在庫の有無を調べる
					checkitemPurchase = inventory.getPurchase(ItemCode);

					// If the product is not owned, a purchase starts with request code 1 and the
					// player number as payload. If it is owned with a different payload, it is
					// consumed and the consume listener reports back. If it is owned and verified,
					// it is reported as purchased.
					if (checkitemPurchase == null || verifyDeveloperPayload(checkitemPurchase) == false)
					{
						if(checkitemPurchase != null)
							mHelper.consumeAsync(checkitemPurchase, mConsumeFinishedListener);
						else
							mHelper.launchPurchaseFlow(mRODActivity, ItemCode, 	1, mPurchaseFinishedListener, PlayerUniqueNumber);
					}
					else
					{
						checkProductCode = ItemCode;

						OriginalJson = checkitemPurchase.getOriginalJson();
						Signature = checkitemPurchase.getSignature();

						mRODGLView.queueEvent(new Runnable()
						{
							public void run()
							{
								mRODGLView.sendCCEvent(responseid, checkProductCode, OriginalJson, Signature, 0, 0, 0);
							}
						} );
					}
				}
				else if(jnifunc.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_CHECKERRORITEMINAPP) == 0)
				{
					// Probes a fixed list of product codes in order and keeps the first one the
					// inventory holds a purchase for.
					checkProductCode = "android.test.purchased";
					checkitemPurchase = inventory.getPurchase(checkProductCode);

					if (checkitemPurchase == null)
					{
						checkProductCode = "com.pritetia.cash_valuepack";
						checkitemPurchase = inventory.getPurchase(checkProductCode);
					}

					if (checkitemPurchase == null)
					{
						checkProductCode = "com.pritetia.cash_0040";
						checkitemPurchase = inventory.getPurchase(checkProductCode);
					}

					if (checkitemPurchase == null)
					{
						// For i below 10, two codes are tried, with the index written once and
						// then twice, so i=3 tries suffixes 003 and 0033; for 10 to 16 only one is
						// tried, such as 0012.
						for (int i = 1 ; i < 17 ; ++i)
						{
							if (i < 10)
							{
								checkProductCode = "com.pritetia.cash_00" + i;
								checkitemPurchase = inventory.getPurchase(checkProductCode);

								if (checkitemPurchase != null)
									break;

								checkProductCode = "com.pritetia.cash_00" + i + i;
								checkitemPurchase = inventory.getPurchase(checkProductCode);

								if (checkitemPurchase != null)
									break;
							}
							else
							{
								checkProductCode = "com.pritetia.cash_00" + i;
								checkitemPurchase = inventory.getPurchase(checkProductCode);

								if (checkitemPurchase != null)
									break;
							}
						}
					}


					if (checkitemPurchase == null)
					{
						// Each pass tries ten price tiers with suffix i, and the 9.99 tier also
						// with i+5, so suffixes 1 to 5 are covered, plus 6 to 10 for that tier;
						// the first hit breaks out.
						for (int i = 1 ; i < 6 ; ++i)
						{
							checkProductCode = "com.pritetia.package_4.99_" + i;
							checkitemPurchase = inventory.getPurchase(checkProductCode);

							if (checkitemPurchase != null)
								break;

							checkProductCode = "com.pritetia.package_9.99_" + i;
							checkitemPurchase = inventory.getPurchase(checkProductCode);

							if (checkitemPurchase != null)
								break;

							checkProductCode = "com.pritetia.package_9.99_" + (i + 5);
							checkitemPurchase = inventory.getPurchase(checkProductCode);

							if (checkitemPurchase != null)
								break;

							checkProductCode = "com.pritetia.package_29.99_" + i;
							checkitemPurchase = inventory.getPurchase(checkProductCode);

							if (checkitemPurchase != null)
								break;

							checkProductCode = "com.pritetia.package_49.99_" + i;
							checkitemPurchase = inventory.getPurchase(checkProductCode);

							if (checkitemPurchase != null)
								break;

							checkProductCode = "com.pritetia.package_69.99_" + i;
							checkitemPurchase = inventory.getPurchase(checkProductCode);

							if (checkitemPurchase != null)
								break;

							checkProductCode = "com.pritetia.package_89.99_" + i;
							checkitemPurchase = inventory.getPurchase(checkProductCode);

							if (checkitemPurchase != null)
								break;

							checkProductCode = "com.pritetia.package_99.99_" + i;
							checkitemPurchase = inventory.getPurchase(checkProductCode);

							if (checkitemPurchase != null)
								break;

							checkProductCode = "com.pritetia.package_149.99_" + i;
							checkitemPurchase = inventory.getPurchase(checkProductCode);

							if (checkitemPurchase != null)
								break;

							checkProductCode = "com.pritetia.package_199.99_" + i;
							checkitemPurchase = inventory.getPurchase(checkProductCode);

							if (checkitemPurchase != null)
								break;
						}
					}



					// Follows the same outcome rule as the start request, except that finding
					// nothing ends with an all-null event instead of a purchase flow.
					if (checkitemPurchase == null || verifyDeveloperPayload(checkitemPurchase) == false)
					{
						if (checkitemPurchase != null)
							mHelper.consumeAsync(checkitemPurchase, mConsumeFinishedListener);
						else
						{
							mRODGLView.queueEvent(new Runnable()
							{
								public void run()
								{
									disposeHelper();

									mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
								}
							} );
						}
					}
					else
					{
						OriginalJson = checkitemPurchase.getOriginalJson();
						Signature = checkitemPurchase.getSignature();

						mRODGLView.queueEvent(new Runnable()
						{
							public void run()
							{
								mRODGLView.sendCCEvent(responseid, checkProductCode, OriginalJson, Signature, 0, 0, 0);
							}
						} );
					}
				}
			}
			else
			{
				// A failed inventory query releases the helper and reports an all-null event for
				// the saved code.
				mRODGLView.queueEvent(new Runnable()
				{
					public void run()
					{
						disposeHelper();

						mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
					}
				} );
			}
		}
	};

	/**
	 * A purchase counts as this player's only when its payload equals PlayerUniqueNumber exactly;
	 * a null payload never matches.
	 */
	boolean verifyDeveloperPayload(Purchase p)
	{
		String payload = p.getDeveloperPayload();
		return PlayerUniqueNumber.equals(payload);
	}

	/**
	 * Nulling the field makes the next request build and set up a new helper, and lets pending
	 * setup or query callbacks see that it was disposed.
	 */
	public static void disposeHelper()
	{
		if (mHelper != null)
			mHelper.dispose();

		mHelper = null;
	}

	public  static void onDestroy()
	{
		disposeHelper();
	}
}
