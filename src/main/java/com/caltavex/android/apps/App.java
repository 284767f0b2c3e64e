/*
 * Holds the app's loaded state in static fields and talks to the game server through one
 * ShopClient. Every request goes through call, which starts on the main thread and skips an action
 * already on its way. It then posts on a single worker thread, after sending any queued purchases
 * and results. Back on the main thread, the call's Answer updates the fields and notifies every
 * registered AppListener. Purchases and results are first written to a JSON queue in shared
 * preferences, so they survive a lost connection and reach the server in order. setContext must
 * come before init and before anything that touches the device.
 */
package com.caltavex.android.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.caltavex.android.apps.activity.DrawerActivity;
import com.caltavex.android.apps.client.HDDClient;
import com.caltavex.android.apps.general.GcmRegistrationIntentServiceExtended;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.NotificationBox;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.listener.AppListener;
import com.caltavex.android.apps.model.Achievement;
import com.caltavex.android.apps.model.CreditRewardItem;
import com.caltavex.android.apps.model.CreditStoreItem;
import com.caltavex.android.apps.model.Puzzle;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.model.StockSet;
import com.caltavex.android.apps.model.StoreItem;
import com.caltavex.android.apps.model.UserData;
import com.caltavex.android.apps.model.player.GcmToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import framework.client.ShopClient;
import framework.util.UserLog;

/**
 * The app's state and its calls to the game server. Server calls run one at a time on a worker
 * thread; their answers reach the AppListeners on the main thread.
 */
public class App {
	private static final String TAG = "App";
	private static final String DEVICE_KEY = "devicekey";
	/** Server calls still to be sent (purchases, results), kept until the server took them. */
	private static final String QUEUE = "servercallqueue";
	private static final String USER_LOG = "userlog";

	public static boolean isAppClosing = false;

	/**
	 * The activity that every preference, resource and service access uses; DrawerActivity sets it
	 * on create and on resume, so it follows the screen in front.
	 */
	private static Activity context;
	private static int mainViewId;
	private static ShopClient client;
	/**
	 * One thread only, so server requests and queued entries go out strictly in the order they
	 * were handed to it.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * Registered AppListeners; setAppListener skips one already present, so each listener gets a
	 * notice only once.
	 */
	private static final ArrayList<AppListener> listeners = new ArrayList<AppListener>();
	/** Actions on their way to the server; the same action is not asked twice at once. */
	private static final HashSet<String> pending = new HashSet<String>();
	/** Answers that the device's own purchases make out of date while they are on their way. */
	private static final List<String> followLocalChanges = Arrays.asList("userData", "stock", "freeStock");
	/** Counts the device's purchases and free puzzles taken. */
	private static int localChanges = 0;

	private static String deviceKey;
	private static UserData userData;
	private static StockSet stock;
	private static StockSet freeStock;
	private static ArrayList<StoreItem> storeItems;
	private static ArrayList<Achievement> achievements;
	private static int currentItemId;
	private static NotificationBox notificationCenter;
	private static boolean weeklyPuzzleDateChecked;
	private static boolean weeklyPuzzleChecked;
	private static int currentWeeklyIssue;
	private static boolean newWeeklyPuzzleReceived;
	private static boolean weeklyPuzzleFailedLoading;

	/** The answer to one server call, handled on the main thread. */
	private static abstract class Answer {
		/**
		 * Runs on the main thread with an answer that has no "error" key; a JSONException thrown
		 * here turns into failed("badanswer").
		 */
		abstract void received(JSONObject answer) throws JSONException;

		/**
		 * By default every listener hears ActionFailed, whatever the error text; overrides call
		 * this for the cases they don't handle themselves.
		 */
		void failed(String error) {
			notifyListeners(new Notice() {
				void send(AppListener listener) {
					listener.ActionFailed();
				}
			});
		}
	}

	/**
	 * One message to a listener, run once for each registered listener by notifyListeners.
	 */
	private static abstract class Notice {
		abstract void send(AppListener listener);
	}

	public static Activity context() {
		return context;
	}

	public static void setContext(Context newContext) {
		// The cast needs an Activity; any other kind of Context fails here with a
		// ClassCastException.
		context = (Activity) newContext;
	}

	/**
	 * Starts the app's state afresh from what the device keeps. The server's address is the
	 * string resource server_url unless setServerUrl chose another.
	 */
	public static void init(int mainViewId) {
		App.mainViewId = mainViewId;
		// Only the first init builds the client, so an address set by setServerUrl beforehand is
		// kept; hdd() below uses context, so setContext must already have been called.
		if (client == null)
			client = new ShopClient(Helper.GetResourceString(context, "server_url"));
		// The device key survives restarts in shared preferences; null means registerDevice has
		// not yet succeeded on this install.
		deviceKey = hdd().getSharedPreferences().getString(DEVICE_KEY, null);
		// Clearing pending lets requests that were on their way before a restart be asked again;
		// any late answers of the old ones still run their Answer.
		pending.clear();
		// The loaded data is dropped, so every has and is check reports false until its load
		// answers; currentWeeklyIssue, currentItemId and the count of local changes are not reset.
		userData = null;
		stock = null;
		freeStock = null;
		storeItems = null;
		achievements = null;
		notificationCenter = null;
		weeklyPuzzleDateChecked = false;
		weeklyPuzzleChecked = false;
		newWeeklyPuzzleReceived = false;
		weeklyPuzzleFailedLoading = false;
	}

	/** Points the app at another server, e.g. one on this machine for a test. */
	public static void setServerUrl(String url) {
		client = new ShopClient(url);
	}

	/** The id of the view each screen builds in. */
	public static int getMainViewId() {
		return mainViewId;
	}

	public static void setAppListener(AppListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static void removeAppListener(AppListener listener) {
		listeners.remove(listener);
	}

	private static HDDClient hdd() {
		// A new HDDClient for each use, built on whichever activity is current at that moment.
		return new HDDClient(context);
	}

	// region Device and user data

	public static boolean isDeviceRegistered() {
		return deviceKey != null;
	}

	public static void registerDevice() {
		// With no device key yet, call sends neither a key nor the queued entries; the key is
		// stored before listeners hear of it, so DeviceKeyReceived handlers already see
		// isDeviceRegistered() true.
		call("registerDevice", new JSONObject(), new Answer() {
			void received(JSONObject answer) throws JSONException {
				deviceKey = answer.getString("deviceKey");
				hdd().getPreferencesEditor().putString(DEVICE_KEY, deviceKey).apply();
				notifyListeners(new Notice() {
					void send(AppListener listener) {
						listener.DeviceKeyReceived();
					}
				});
			}
		});
	}

	public static boolean hasUserData() {
		return userData != null;
	}

	public static UserData getUserData() {
		return userData;
	}

	/**
	 * Loads the user data the device keeps and takes the credits and e-mail from the server.
	 * Without a connection the device's own user data is used, if it has any.
	 */
	public static void loadUserData() {
		call("userData", new JSONObject(), new Answer() {
			void received(JSONObject answer) throws JSONException {
				// On the first answer after init, the stored user data is loaded and only its
				// credits and e-mail are replaced by the server's; later answers update the object
				// already in memory.
				boolean firstLoad = userData == null;
				UserData loaded = firstLoad ? hdd().loadUserData() : userData;
				loaded.setCredits(answer.getInt("credits"));
				// A JSON null e-mail becomes a Java null, not a string.
				loaded.setEmail(answer.isNull("email") ? null : answer.getString("email"));
				userData = loaded;
				saveUserData();
				// The registered device asks for its push-message token once per start.
				if (firstLoad)
					context.startService(new Intent(context, GcmRegistrationIntentServiceExtended.class));
				notifyListeners(new Notice() {
					void send(AppListener listener) {
						listener.UserDataReceived();
						listener.UserItemsChanged();
					}
				});
			}

			void failed(String error) {
				// Falls back to the stored user data only when nothing is loaded yet; a failed
				// refresh of loaded data, or a device with nothing stored, reports ActionFailed
				// instead.
				if (userData == null && hdd().hasUserData()) {
					userData = hdd().loadUserData();
					notifyListeners(new Notice() {
						void send(AppListener listener) {
							listener.UserDataReceived();
						}
					});
				} else {
					super.failed(error);
				}
			}
		});
	}

	public static void saveUserData() {
		hdd().saveUserData(userData);
	}

	// endregion

	// region Store, stock and free stock

	public static boolean isStoreLoaded() {
		return storeItems != null;
	}

	public static ArrayList<StoreItem> getStoreItems() {
		return storeItems;
	}

	public static void loadStoreItems() {
		JSONObject body = new JSONObject();
		try {
			// The locale goes out in tag form, e.g. en_US becomes en-US.
			body.put("culture", Settings.getLocale().toString().replace('_', '-'));
		} catch (JSONException e) {
			// put throws only for a null key or a non-finite number, neither possible here, so the
			// checked exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		call("storeItems", body, new Answer() {
			void received(JSONObject answer) throws JSONException {
				ArrayList<StoreItem> items = new ArrayList<StoreItem>();
				// Every listed key must be present; one missing key throws, the answer fails as
				// badanswer and the previous storeItems stays.
				JSONArray list = answer.getJSONArray("items");
				for (int i = 0; i < list.length(); i++) {
					JSONObject json = list.getJSONObject(i);
					StoreItem item = new StoreItem();
					item.setId(json.getInt("id"));
					item.setItemTypeId(json.getInt("itemTypeId"));
					item.setCreditPrice(json.getInt("creditPrice"));
					item.setDisplayValue(json.getString("displayValue"));
					item.setItemFamily(json.getString("itemFamily"));
					item.setCultureCode(json.getString("cultureCode"));
					item.setDisplayOrder(json.getInt("displayOrder"));
					items.add(item);
				}
				// Ascending by displayOrder: items with orders 3, 1, 2 end up as 1, 2, 3.
				Collections.sort(items, new Comparator<StoreItem>() {
					public int compare(StoreItem a, StoreItem b) {
						return a.getDisplayOrder() - b.getDisplayOrder();
					}
				});
				storeItems = items;
				notifyListeners(new Notice() {
					void send(AppListener listener) {
						listener.StoreItemsReceived();
					}
				});
				// Runs after storeItems is assigned, so the screen in front rebuilds from the new
				// list.
				newStockItemTypeReceived();
			}
		});
	}

	public static void refreshStoreItems() {
		loadStoreItems();
	}

	/** The price of an item type in the store, or -1 when the store doesn't sell it. */
	public static int getCreditPrice(int itemTypeId) {
		if (storeItems != null) {
			// The first item of that type wins; with no store loaded the result is also -1, which
			// GetItemFromStock treats as not for sale.
			for (StoreItem item : storeItems) {
				if (item.getItemTypeId() == itemTypeId)
					return item.getCreditPrice();
			}
		}
		return -1;
	}

	/** The paid puzzles held for this device, null until loaded. */
	public static StockSet getStock() {
		return stock;
	}

	public static void loadStock() {
		// Without a device key nothing is sent and no listener is told anything.
		if (!isDeviceRegistered())
			return;
		call("stock", new JSONObject(), new Answer() {
			void received(JSONObject answer) throws JSONException {
				// The whole set is replaced; an answer asked for before a local take is discarded
				// and re-asked in call, so a puzzle already taken is not put back here.
				stock = readStock(answer);
				notifyListeners(new Notice() {
					void send(AppListener listener) {
						listener.StockReceived();
					}
				});
				newStockItemTypeReceived();
			}
		});
	}

	public static boolean hasFreeStock() {
		return freeStock != null;
	}

	/** The free puzzles left for this device. */
	public static StockSet getFreeStock() {
		return freeStock;
	}

	public static void loadFreeStock() {
		call("freeStock", new JSONObject(), new Answer() {
			void received(JSONObject answer) throws JSONException {
				freeStock = readStock(answer);
				notifyListeners(new Notice() {
					void send(AppListener listener) {
						listener.FreeStockReceived();
					}
				});
				newStockItemTypeReceived();
			}
		});
	}

	private static StockSet readStock(JSONObject answer) throws JSONException {
		StockSet set = new StockSet();
		JSONArray puzzles = answer.getJSONArray("puzzles");
		for (int i = 0; i < puzzles.length(); i++) {
			// Each puzzle's XML is written to the device as it is read, on the main thread, before
			// the set is complete.
			set.add(readPuzzle(puzzles.getJSONObject(i)));
		}
		return set;
	}

	/** A puzzle header from the server's answer; the puzzle's XML is kept on the device. */
	private static PuzzleHeader readPuzzle(JSONObject json) throws JSONException {
		int puzzleId = json.getInt("puzzleId");
		hdd().savePuzzleXml(puzzleId, json.getString("xml"));
		// Level and family stay strings here; saveProgress later parses the level as an int.
		return new PuzzleHeader(puzzleId, json.getInt("itemTypeId"), json.getString("level"), json.getString("family"));
	}

	/** Tells the screen in front that the store's puzzles changed. */
	private static void newStockItemTypeReceived() {
		// Only a DrawerActivity in front is told; any other current activity gets no update.
		if (context instanceof DrawerActivity)
			((DrawerActivity) context).NewStockItemTypeReceived();
	}

	/**
	 * Takes a free puzzle of the item type and makes it a current puzzle; returns its id, or 0 when
	 * no free puzzle of that type is left.
	 */
	public static int GetItemFromFreeStock(int itemTypeId, String level, String language) {
		// take removes the header from the free set in memory; the result is 0 also when the free
		// stock has not loaded. level and language are not used.
		PuzzleHeader header = freeStock == null ? null : freeStock.take(itemTypeId);
		if (header == null)
			return 0;
		// The puzzle is added to the user data and saved before the server hears of it; queue also
		// counts a local change, so stock answers already on their way are re-asked.
		startPuzzle(header);
		queue("useFree", header.getPuzzleId());
		return header.getPuzzleId();
	}

	/**
	 * Buys a puzzle of the item type from the stock for its price in credits and makes it a
	 * current puzzle; returns its id, or 0 when none is left or the credits don't cover the price.
	 */
	public static int GetItemFromStock(int itemTypeId, String level, String language) {
		// Price and credits are checked before take, so a refused purchase leaves the stock
		// untouched: 5 credits and price 3 take a puzzle and leave 2 credits; price 6 returns 0
		// with nothing taken.
		int price = getCreditPrice(itemTypeId);
		if (stock == null || price < 0 || userData.getCredits() < price)
			return 0;
		PuzzleHeader header = stock.take(itemTypeId);
		if (header == null)
			return 0;
		// Credits drop locally at once; the server's figure replaces them once the queued buy has
		// gone out and userData answers.
		userData.setCredits(userData.getCredits() - price);
		startPuzzle(header);
		queue("buy", header.getPuzzleId());
		return header.getPuzzleId();
	}

	/** Starts the weekly puzzle, which costs nothing. */
	public static void BuyItem(int puzzleId) {
		// Only queued; unlike the two methods above, nothing is added to the current puzzles here.
		queue("startWeekly", puzzleId);
	}

	private static void startPuzzle(PuzzleHeader header) {
		// lastPlayed set to now puts the new puzzle first in getCurrentPuzzlesByRecency.
		header.setLastPlayed(System.currentTimeMillis());
		userData.addCurrentPuzzle(header.getPuzzleId(), header);
		saveUserData();
	}

	// endregion

	// region Puzzles in play

	public static void setCurrentItemId(int id) {
		currentItemId = id;
	}

	public static int getCurrentItemId() {
		return currentItemId;
	}

	public static ArrayList<PuzzleHeader> getCurrentPuzzlesByRecency() {
		ArrayList<PuzzleHeader> list = userData.getCurrentPuzzles();
		// Sorts the list userData returns, newest lastPlayed first: times 100, 300, 200 come back
		// as 300, 200, 100.
		Collections.sort(list, new Comparator<PuzzleHeader>() {
			public int compare(PuzzleHeader a, PuzzleHeader b) {
				return Long.compare(b.getLastPlayed(), a.getLastPlayed());
			}
		});
		return list;
	}

	public static ArrayList<PuzzleHeader> getFinishedPuzzlesByRecency() {
		ArrayList<PuzzleHeader> list = userData.getFinishedPuzzles();
		// Newest dateFinished first, the same way.
		Collections.sort(list, new Comparator<PuzzleHeader>() {
			public int compare(PuzzleHeader a, PuzzleHeader b) {
				return Long.compare(b.getDateFinished(), a.getDateFinished());
			}
		});
		return list;
	}

	/** The saved state of a puzzle in play, or null when it was never saved. */
	public static Puzzle LoadPuzzle(int puzzleId) {
		return hdd().loadPuzzle(puzzleId);
	}

	public static void SavePuzzle(Puzzle puzzle) {
		hdd().savePuzzle(puzzle);
	}

	public static String getPuzzleXml(int puzzleId) {
		return hdd().loadPuzzleXml(puzzleId);
	}

	/**
	 * Copies the progress of a current puzzle into its header. A solved puzzle moves to the
	 * finished puzzles, counts for the achievements and its time goes to the server.
	 */
	public static void saveProgress(Puzzle puzzle, int fillPercentage, boolean solved) {
		PuzzleHeader header = userData.getCurrentPuzzle(puzzle.getId());
		// A puzzle not among the current ones, e.g. one already finished, is ignored, so a
		// repeated solved call counts nothing twice.
		if (header == null)
			return;
		long now = System.currentTimeMillis();
		// Only growth in play time is added, and before the header takes the new value: header 120
		// and puzzle 180 adds 60; a smaller puzzle time adds nothing.
		if (puzzle.getTimePlayed() > header.getTimePlayed())
			userData.getAchievementData().addTimePlayed(puzzle.getTimePlayed() - header.getTimePlayed());
		header.setFillPercentage(fillPercentage);
		header.setTimePlayed(puzzle.getTimePlayed());
		header.setHintsUsed(puzzle.getHintsUsedCount());
		header.setNotesUsed(puzzle.getNotesUsedCount());
		header.setCorrections(puzzle.hasUsedCorrections());
		header.setLastPlayed(now);
		if (solved) {
			header.setDateFinished(now);
			userData.finishPuzzle(puzzle.getId());
			// parseInt needs a numeric level string and throws otherwise; the first argument is
			// true only for the family Helper.FamilySmallString names, ignoring case.
			userData.getAchievementData().puzzleSolved(Helper.FamilySmallString.equalsIgnoreCase(header.getFamily()),
					Integer.parseInt(header.getLevel()), puzzle.getTimePlayed(), puzzle.hasUsedHints(),
					puzzle.hasUsedNotes(), puzzle.hasUsedCorrections());
			JSONObject result = new JSONObject();
			try {
				result.put("puzzleId", puzzle.getId());
				result.put("family", header.getFamily());
				result.put("level", header.getLevel());
				result.put("timePlayed", puzzle.getTimePlayed());
				result.put("hintsUsed", puzzle.getHintsUsedCount());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			// The result joins the stored queue; queue also starts a refresh at once, whose first
			// request sends it.
			queue("result", result);
		}
		// Saved whether solved or not, so progress outlives the process.
		saveUserData();
	}

	// endregion

	// region Achievements, weekly puzzle, statistics

	public static boolean hasAchievements() {
		return achievements != null;
	}

	public static ArrayList<Achievement> getAchievements() {
		return achievements;
	}

	public static void loadAchievements() {
		call("achievements", new JSONObject(), new Answer() {
			void received(JSONObject answer) throws JSONException {
				ArrayList<Achievement> list = new ArrayList<Achievement>();
				JSONArray items = answer.getJSONArray("achievements");
				for (int i = 0; i < items.length(); i++) {
					JSONObject json = items.getJSONObject(i);
					list.add(new Achievement(json.getInt("id"), json.getString("description"), json.getString("imageType")));
				}
				achievements = list;
				notifyListeners(new Notice() {
					void send(AppListener listener) {
						listener.AchievementsReceived();
					}
				});
			}
		});
	}

	public static boolean shouldGetNextPuzzleDate() {
		return !weeklyPuzzleDateChecked;
	}

	public static void SetWeeklyPuzzleDateChecked() {
		weeklyPuzzleDateChecked = true;
	}

	/** Asks the server which weekly puzzle is the current one. */
	public static void CheckWeeklyPuzzleDate() {
		call("weeklyDate", new JSONObject(), new Answer() {
			void received(JSONObject answer) throws JSONException {
				// Kept in memory only; until this answers, currentWeeklyIssue keeps its last
				// value, 0 in a fresh process.
				currentWeeklyIssue = answer.getInt("issueNumber");
				notifyListeners(new Notice() {
					void send(AppListener listener) {
						listener.WeeklyPuzzleReceived();
					}
				});
			}
		});
	}

	/** True when the server has a weekly puzzle newer than the newest the device holds. */
	public static boolean shouldGetNextWeeklyPuzzle() {
		PuzzleHeader newest = userData.getNewestWeeklyPuzzle();
		// Newest held issue 12 and current issue 13 gives true; after SetWeeklyPuzzleChecked it
		// stays false until ResetWeeklyPuzzleChecked.
		return !weeklyPuzzleChecked && (newest == null || newest.getIssueNumber() < currentWeeklyIssue);
	}

	public static void SetWeeklyPuzzleChecked() {
		weeklyPuzzleChecked = true;
	}

	public static void ResetWeeklyPuzzleChecked() {
		// Clears both, so the next check asks for the date again and then, if newer, the puzzle.
		weeklyPuzzleDateChecked = false;
		weeklyPuzzleChecked = false;
	}

	public static void GetWeeklyPuzzle() {
		call("weeklyPuzzle", new JSONObject(), new Answer() {
			void received(JSONObject answer) throws JSONException {
				weeklyPuzzleFailedLoading = false;
				PuzzleHeader header = readPuzzle(answer);
				header.setWeekly(true);
				header.setIssueNumber(answer.getInt("issueNumber"));
				PuzzleHeader newest = userData.getNewestWeeklyPuzzle();
				// An answer no newer than the held puzzle still has its XML saved by readPuzzle
				// and still notifies listeners, but changes no user data: held 13, answer 13
				// leaves it as it is.
				if (newest == null || newest.getIssueNumber() < header.getIssueNumber()) {
					userData.setNewestWeeklyPuzzle(header);
					// Lets the notice about the next weekly puzzle be shown again.
					userData.setNextWeeklyPuzzleNotificationShown(false);
					newWeeklyPuzzleReceived = true;
					saveUserData();
				}
				notifyListeners(new Notice() {
					void send(AppListener listener) {
						listener.WeeklyPuzzleReceived();
					}
				});
			}

			void failed(String error) {
				// Set before super.failed, so listeners handling ActionFailed already see
				// hasWeeklyPuzzleFailedLoading() true.
				weeklyPuzzleFailedLoading = true;
				super.failed(error);
			}
		});
	}

	public static boolean hasNewWeeklyPuzzleReceived() {
		return newWeeklyPuzzleReceived;
	}

	public static boolean hasWeeklyPuzzleFailedLoading() {
		return weeklyPuzzleFailedLoading;
	}

	/** Fetches every player's average solve time per family and level. */
	public static void GetGlobalAverages() {
		call("globalAverages", new JSONObject(), new Answer() {
			void received(JSONObject answer) throws JSONException {
				JSONArray averages = answer.getJSONArray("averages");
				for (int i = 0; i < averages.length(); i++) {
					JSONObject json = averages.getJSONObject(i);
					// Stored per family and level; no listener is told, and the values show up on
					// the next read of the statistics.
					userData.getStatisticsData().setGlobalAverage(json.getString("family"), json.getString("level"), json.getLong("averageTime"));
				}
				saveUserData();
			}
		});
	}

	// endregion

	// region Message box

	public static void setNotificationCenter(NotificationBox box) {
		notificationCenter = box;
	}

	public static NotificationBox NotificationCenter() {
		return notificationCenter;
	}

	// endregion

	// region Player actions on the server

	public static void RedeemVoucher(String code) {
		JSONObject body = new JSONObject();
		try {
			body.put("code", code);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		call("voucher", body, new Answer() {
			void received(JSONObject answer) throws JSONException {
				// The server's credit count replaces the local one outright.
				userData.setCredits(answer.getInt("credits"));
				saveUserData();
				notifyListeners(new Notice() {
					void send(AppListener listener) {
						listener.UserItemsChanged();
					}
				});
			}
		});
	}

	/** Has the server credit a pack the app store was paid for, and records the purchase. */
	public static void PurchaseCredits(String productId) {
		JSONObject body = new JSONObject();
		try {
			body.put("productId", productId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		call("purchaseCredits", body, new Answer() {
			void received(JSONObject answer) throws JSONException {
				userData.setCredits(answer.getInt("credits"));
				userData.getAchievementData().setPurchasedCredits();
				saveUserData();
				notifyListeners(new Notice() {
					void send(AppListener listener) {
						listener.UserItemsChanged();
					}
				});
			}
		});
	}

	public static void RegisterUser(String username, boolean newsletter) {
		JSONObject body = new JSONObject();
		try {
			body.put("username", username);
			body.put("newsletter", newsletter);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		call("registerUser", body, new Answer() {
			void received(JSONObject answer) throws JSONException {
				// The e-mail comes from the server's answer, not from what was sent.
				userData.setEmail(answer.getString("email"));
				saveUserData();
				notifyListeners(new Notice() {
					void send(AppListener listener) {
						listener.UserItemsChanged();
					}
				});
			}
		});
	}

	public static String GetGCMSenderId() {
		return Helper.GetResourceString(context, "gcm_sender_id");
	}

	/** Sends the push-message token to the server; once taken it is the device's accepted token. */
	public static void RegisterToken(final String token) {
		JSONObject body = new JSONObject();
		try {
			body.put("token", token);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		call("registerToken", body, new Answer() {
			// The answer's content is not read; any answer without an error counts as acceptance.
			// An existing token object is updated in place.
			void received(JSONObject answer) {
				if (userData.getToken() == null)
					userData.setToken(new GcmToken(token));
				else
					userData.getToken().setTokenString(token);
				saveUserData();
			}
		});
	}

	public static void GetCreditStoreItems() {
		call("creditStoreItems", new JSONObject(), new Answer() {
			void received(JSONObject answer) throws JSONException {
				JSONArray items = answer.getJSONArray("items");
				// Final so the Notice can hand the array on.
				final CreditStoreItem[] packs = new CreditStoreItem[items.length()];
				for (int i = 0; i < packs.length; i++) {
					JSONObject json = items.getJSONObject(i);
					packs[i] = new CreditStoreItem(json.getInt("id"), json.getString("productId"), json.getInt("credits"), json.getString("price"));
				}
				notifyListeners(new Notice() {
					void send(AppListener listener) {
						listener.CreditStoreItemsReceived(packs);
					}
				});
			}
		});
	}

	public static void GetCreditRewardItems() {
		call("creditRewardItems", new JSONObject(), new Answer() {
			void received(JSONObject answer) throws JSONException {
				JSONArray items = answer.getJSONArray("items");
				final CreditRewardItem[] rewards = new CreditRewardItem[items.length()];
				for (int i = 0; i < rewards.length; i++) {
					JSONObject json = items.getJSONObject(i);
					rewards[i] = new CreditRewardItem(json.getInt("id"), json.getString("action"), json.getInt("credits"));
				}
				notifyListeners(new Notice() {
					void send(AppListener listener) {
						listener.CreditRewardItemsReceived(rewards);
					}
				});
			}
		});
	}

	/**
	 * Sends what is queued for the server, then refreshes the credits and the store's puzzles.
	 */
	public static void processQueuesAndRefreshData() {
		// Does nothing before registration or before user data is loaded. Every request with a
		// device key sends the queue before its own action, so loadUserData's request carries the
		// queued entries out, then stock and free stock are asked afresh.
		if (!isDeviceRegistered() || userData == null)
			return;
		loadUserData();
		loadStock();
		loadFreeStock();
	}

	// endregion

	// region Log, sound and analytics

	public static void WriteLog(String message, UserLog.Catagory category) {
		try {
			// The whole log is one JSON array string in shared preferences; each write reads it,
			// appends and stores it again, so it grows until checkUserLogSync trims it.
			JSONArray log = new JSONArray(hdd().getSharedPreferences().getString(USER_LOG, "[]"));
			JSONObject entry = new JSONObject();
			entry.put("time", System.currentTimeMillis());
			entry.put("category", category.name());
			entry.put("message", message);
			log.put(entry);
			hdd().getPreferencesEditor().putString(USER_LOG, log.toString()).apply();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends the log entries written so far to the server. */
	public static void checkUserLogSync() {
		try {
			// A snapshot of what is sent; an empty log sends nothing.
			final JSONArray log = new JSONArray(hdd().getSharedPreferences().getString(USER_LOG, "[]"));
			if (log.length() == 0)
				return;
			JSONObject body = new JSONObject();
			body.put("entries", log);
			call("userLog", body, new Answer() {
				void received(JSONObject answer) throws JSONException {
					JSONArray now = new JSONArray(hdd().getSharedPreferences().getString(USER_LOG, "[]"));
					JSONArray rest = new JSONArray();
					// Entries written while the send was on its way are kept: 3 sent and 5 now
					// leaves the entries at 3 and 4. This holds because WriteLog only appends.
					for (int i = log.length(); i < now.length(); i++)
						rest.put(now.get(i));
					hdd().getPreferencesEditor().putString(USER_LOG, rest.toString()).apply();
				}
			});
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Plays a raw sound resource while sound is on. */
	public static void playSound(int rawId) {
		if (!Settings.isSoundEnabled())
			return;
		// create returns null when the resource can't be played; the player releases itself on
		// completion, so no reference is kept.
		MediaPlayer player = MediaPlayer.create(context, rawId);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer done) {
					done.release();
				}
			});
			player.start();
		}
	}

	public static void trackAction(String category, String action) {
		// Analytics go only to the Android log, under the tag "analytics".
		Log.i("analytics", "action " + category + ": " + action);
	}

	public static void trackCategory(String category) {
		Log.i("analytics", "category " + category);
	}

	public static void trackScreenName(String screenName) {
		Log.i("analytics", "screen " + screenName);
	}

	// endregion

	// region Server calls

	private static void notifyListeners(Notice notice) {
		// Iterates over a copy, so a listener may add or remove listeners while being notified.
		for (AppListener listener : new ArrayList<AppListener>(listeners))
			notice.send(listener);
	}

	/**
	 * Sends an action to the server on the worker thread, after whatever is queued. The answer, or
	 * the failure, is handled on the main thread. An action already on its way is not sent again.
	 * A call from another thread (e.g. a service's) is made from the main thread.
	 */
	private static void call(final String action, final JSONObject body, final Answer answer) {
		// pending, localChanges and the data fields are touched only on the main thread, so a
		// request from another thread is reposted to the main looper unchanged.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					call(action, body, answer);
				}
			});
			return;
		}
		// The same action already on its way: this request is dropped, Answer and all, and only
		// the first request's Answer runs.
		if (!pending.add(action))
			return;
		// Captured on the main thread, so the worker never reads fields the main thread may change
		// meanwhile.
		final int changesAtCall = localChanges;
		final String key = deviceKey;
		final ShopClient server = client;
		final SharedPreferences preferences = hdd().getSharedPreferences();
		worker.execute(new Runnable() {
			public void run() {
				JSONObject result = null;
				// Stays "unreachable" when post throws; a server error string replaces it.
				String error = "unreachable";
				try {
					if (key != null) {
						body.put("deviceKey", key);
						// The queue goes first, so e.g. a queued buy reaches the server before
						// credits are asked. If a queued entry throws, this action is not sent,
						// fails as unreachable, and the entry stays queued.
						sendQueue(server, key, preferences);
					}
					result = server.post(action, body);
					if (result.has("error")) {
						error = result.getString("error");
						result = null;
					}
				} catch (Exception e) {
					Log.w(TAG, action + " failed: " + e);
				}
				final JSONObject received = result;
				final String refusal = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// Removed before any repeat, so the repeated request is not dropped as a
						// duplicate.
						pending.remove(action);
						// Credits or stock from before a purchase made meanwhile: ask again.
						if (changesAtCall != localChanges && followLocalChanges.contains(action)) {
							call(action, body, answer);
							return;
						}
						try {
							if (received != null)
								answer.received(received);
							else
								answer.failed(refusal);
						} catch (JSONException e) {
							// A malformed answer reaches failed with "badanswer"; received may
							// already have changed some fields before it threw.
							answer.failed("badanswer");
						}
					}
				});
			}
		});
	}

	private static void queue(String action, int puzzleId) {
		JSONObject body = new JSONObject();
		try {
			body.put("puzzleId", puzzleId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		queue(action, body);
	}

	/** Keeps a call for the server on the device and sends it at once when possible. */
	private static void queue(String action, JSONObject body) {
		// Counted first, on the caller's thread, so userData, stock and freeStock answers already
		// on their way are re-asked.
		localChanges++;
		// The lock on the QUEUE constant guards this read-modify-write against sendQueue on the
		// worker; commit writes synchronously, so the entry is stored before the worker can read
		// it.
		synchronized (QUEUE) {
			try {
				SharedPreferences preferences = hdd().getSharedPreferences();
				JSONArray queued = new JSONArray(preferences.getString(QUEUE, "[]"));
				// The action name is stored inside the entry; sendQueue takes it out again before
				// posting.
				body.put("action", action);
				queued.put(body);
				preferences.edit().putString(QUEUE, queued.toString()).commit();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		// Starts a send at once; before registration or before user data is loaded it does
		// nothing, and the entry waits for a later request.
		processQueuesAndRefreshData();
	}

	/**
	 * Sends the queued calls in order, on the worker thread; each one the server answered leaves
	 * the queue. A refused purchase is dropped: the credits the server reports next are the truth.
	 */
	private static void sendQueue(ShopClient server, String key, SharedPreferences preferences) throws Exception {
		while (true) {
			JSONObject body;
			synchronized (QUEUE) {
				// Only the head is read under the lock; the post runs outside it, so queue() on
				// the main thread is not held up by the network.
				JSONArray queued = new JSONArray(preferences.getString(QUEUE, "[]"));
				if (queued.length() == 0)
					return;
				body = queued.getJSONObject(0);
			}
			// Taken out so the server receives only the body fields and the device key.
			String action = (String) body.remove("action");
			body.put("deviceKey", key);
			JSONObject answer = server.post(action, body);
			// A refused entry is only logged, then removed like an accepted one.
			if (answer.has("error"))
				Log.w(TAG, action + " refused: " + answer.getString("error"));
			synchronized (QUEUE) {
				JSONArray queued = new JSONArray(preferences.getString(QUEUE, "[]"));
				// Index 0 is the entry just sent: queue only appends and this single worker is the
				// only remover. If post threw, this is not reached and the entry stays for the
				// next request.
				queued.remove(0);
				preferences.edit().putString(QUEUE, queued.toString()).commit();
			}
		}
	}

	// endregion
}
