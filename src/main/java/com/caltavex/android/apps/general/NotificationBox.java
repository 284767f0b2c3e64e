/*
 * Builds the message box's views in code inside a RelativeLayout parent: SetMessageHeaderButton
 * adds the header button with its unread badge, and SetMessageView adds the hidden scrolling list.
 * Both read the same message list from App.getUserData(), and every change to that list goes
 * through messagesChanged, which saves the user data and rebuilds the badge and the list. The two
 * setters may be called in either order, because showMessages skips any view not yet made. The
 * four screen classes passed to the constructor are the targets of the messages' actions.
 */
package com.caltavex.android.apps.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.activity.DrawerActivity;
import com.caltavex.android.apps.model.NotificationMessage;

import java.util.ArrayList;

/**
 * The in-app message box: a button in the header, with the number of unread messages, opens and
 * closes a list of messages. The messages are kept in the user data, newest shown first; tapping
 * one closes the box and runs its action.
 */
public class NotificationBox {
	/**
	 * Message icons are looked up as drawables named from these parts; a message without a usable
	 * icon gets iconName + defaultName.
	 */
	public String iconName = "message_icon_";
	public String defaultName = "default";
	public String weeklyPuzzle = "weekly";
	public String numberPuzzleName = "levels";

	private final RelativeLayout parent;
	@SuppressWarnings("rawtypes")
	private final Class home, archive, newPuzzle, buyCredits;
	private RelativeLayout headerButton;
	private TextView unreadView;
	private ScrollView messageView;
	private LinearLayout messageList;

	@SuppressWarnings("rawtypes")
	public NotificationBox(RelativeLayout parent, Class home, Class archive, Class newPuzzle, Class buyCredits) {
		this.parent = parent;
		this.home = home;
		this.archive = archive;
		this.newPuzzle = newPuzzle;
		this.buyCredits = buyCredits;
	}

	private Context context() {
		return parent.getContext();
	}

	private ArrayList<NotificationMessage> messages() {
		return App.getUserData().getUserMessages();
	}

	/** Places the button that opens and closes the box; all four in percent of the screen width. */
	public void SetMessageHeaderButton(float x, float y, float width, float height) {
		// All four arguments are percentages of the screen width, even y and height; for example,
		// on a screen 1080 pixels wide a width of 10 becomes 108 pixels.
		float onePct = Helper.getScreenSize().x / 100f;
		headerButton = new RelativeLayout(context());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(width * onePct), Math.round(height * onePct));
		headerButton.setLayoutParams(params);
		headerButton.setX(x * onePct);
		headerButton.setY(y * onePct);

		ImageView icon = new ImageView(context());
		icon.setImageResource(Helper.GetResourceDrawableID(context(), "button_messages"));
		headerButton.addView(icon, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		unreadView = new TextView(context());
		unreadView.setBackgroundColor(Color.rgb(220, 40, 40));
		unreadView.setTextColor(Color.WHITE);
		// The badge is a square 40% of the button's height, placed in the top right corner, with
		// text 30% of the button's height.
		unreadView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * onePct * 0.3f);
		unreadView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams unreadParams = new RelativeLayout.LayoutParams(Math.round(height * onePct * 0.4f), Math.round(height * onePct * 0.4f));
		unreadParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		headerButton.addView(unreadView, unreadParams);

		headerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// One button toggles the box: a tap while the list is shown hides it.
				if (MessageBoxOpen())
					HideMessageBox();
				else
					openMessageBox();
			}
		});
		parent.addView(headerButton);
		// Shows the unread count at once from the messages already stored.
		showMessages();
	}

	/** Makes the list the box opens, in pixels: centred, the top below the header. */
	public void SetMessageView(float width, float height, float top) {
		messageView = new ScrollView(context());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(width), Math.round(height));
		params.topMargin = Math.round(top);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		messageView.setLayoutParams(params);
		messageView.setBackgroundColor(Color.WHITE);
		// Because it is clickable, the box takes taps on its empty area instead of letting them
		// reach the views beneath it.
		messageView.setClickable(true);
		// Starts hidden; only openMessageBox makes it visible.
		messageView.setVisibility(View.GONE);

		messageList = new LinearLayout(context());
		messageList.setOrientation(LinearLayout.VERTICAL);
		messageView.addView(messageList);
		parent.addView(messageView);
		showMessages();
	}

	public void AddMessageItem(String icon, String title, String body, String action, String actionParam, int fontSize) {
		// New messages go to the end of the stored list and start unread, so they appear at the
		// top of the box and add to the badge.
		messages().add(new NotificationMessage(icon, title, body, action, actionParam, fontSize, false));
		messagesChanged();
	}

	public void DeleteAllMessagesByTitle(String title) {
		boolean deleted = false;
		// Walks backwards so that removing an entry doesn't shift the entries still to be checked;
		// the user data is saved only when something was removed.
		for (int i = messages().size() - 1; i >= 0; i--) {
			if (title.equals(messages().get(i).title)) {
				messages().remove(i);
				deleted = true;
			}
		}
		if (deleted)
			messagesChanged();
	}

	public boolean MessageBoxOpen() {
		// Before SetMessageView has run there is no list, and the box counts as closed.
		return messageView != null && messageView.getVisibility() == View.VISIBLE;
	}

	public void HideMessageBox() {
		if (messageView != null)
			messageView.setVisibility(View.GONE);
	}

	/** Opens the list; its messages now count as read. */
	private void openMessageBox() {
		// Without a list there is nothing to open, and the messages stay unread.
		if (messageView == null)
			return;
		for (NotificationMessage message : messages())
			message.isRead = true;
		messagesChanged();
		messageView.setVisibility(View.VISIBLE);
		// Brought to the front so the list covers any views added to the parent after it.
		messageView.bringToFront();
	}

	private void messagesChanged() {
		// Every change is saved at once, so read marks, new messages and deletions outlast the
		// app.
		App.saveUserData();
		showMessages();
		// The push receiver keeps the box it found first; the home screen's box of now shows its changes too.
		if (App.NotificationCenter() != null && App.NotificationCenter() != this)
			App.NotificationCenter().showMessages();
	}

	/** Fills the list and the button's count from the stored messages. */
	private void showMessages() {
		int unread = 0;
		for (NotificationMessage message : messages()) {
			if (!message.isRead)
				unread++;
		}
		if (unreadView != null) {
			unreadView.setText(String.valueOf(unread));
			// The badge is hidden once every message has been read.
			unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		}
		if (messageList == null)
			return;
		// The list is rebuilt from scratch on every change, so it always matches the stored
		// messages.
		messageList.removeAllViews();
		// Adding from the last entry backwards puts the most recently added message at the top.
		for (int i = messages().size() - 1; i >= 0; i--)
			messageList.addView(createMessageItem(messages().get(i)));
		if (messages().isEmpty()) {
			TextView empty = new TextView(context());
			empty.setText(Helper.GetResourceString(context(), "message_box_empty"));
			empty.setTextColor(Color.rgb(161, 161, 161));
			empty.setGravity(Gravity.CENTER);
			empty.setPadding(0, Math.round(width() * 0.05f), 0, 0);
			messageList.addView(empty);
		}
	}

	private int width() {
		return Helper.getScreenSize().x;
	}

	private View createMessageItem(final NotificationMessage message) {
		int padding = Math.round(width() * 0.03f);
		LinearLayout item = new LinearLayout(context());
		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setPadding(padding, padding, padding, padding);

		// A missing or unknown icon name gives id 0, which falls back to the default message icon.
		int iconId = Helper.GetResourceDrawableID(context(), message.icon == null ? "" : message.icon);
		if (iconId == 0)
			iconId = Helper.GetResourceDrawableID(context(), iconName + defaultName);
		ImageView icon = new ImageView(context());
		icon.setImageResource(iconId);
		int iconSize = Math.round(width() * 0.1f);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		iconParams.setMargins(0, 0, padding, 0);
		item.addView(icon, iconParams);

		LinearLayout texts = new LinearLayout(context());
		texts.setOrientation(LinearLayout.VERTICAL);
		// Width 0 with weight 1 lets the texts take the width the icon leaves in the row, so long
		// bodies wrap.
		item.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// A message without a title shows only its body.
		if (message.title != null && message.title.length() > 0) {
			TextView title = new TextView(context());
			title.setText(message.title);
			title.setTypeface(CaltavexResourceManager.getBoldFont());
			title.setTextColor(Color.rgb(47, 47, 47));
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, width() * 0.045f);
			texts.addView(title);
		}
		TextView body = new TextView(context());
		body.setText(message.body);
		body.setTypeface(CaltavexResourceManager.getDefaultFont());
		body.setTextColor(Color.rgb(47, 47, 47));
		// A message may bring its own font size.
		if (message.fontSize > 0)
			body.setTextSize(TypedValue.COMPLEX_UNIT_SP, message.fontSize);
		else
			body.setTextSize(TypedValue.COMPLEX_UNIT_PX, width() * 0.04f);
		texts.addView(body);

		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The box is closed before the action runs, even when the action turns out to do
				// nothing.
				HideMessageBox();
				runAction(message.action);
			}
		});
		return item;
	}

	/** "OpenSideBar" opens the drawer of the screen in front; the others open their screen. */
	@SuppressWarnings("rawtypes")
	private void runAction(String action) {
		// App.context() is the activity in front, and the drawer or the new screen is opened from
		// it.
		Activity activity = App.context();
		if ("OpenSideBar".equals(action)) {
			// On a screen without a drawer, OpenSideBar does nothing.
			if (activity instanceof DrawerActivity)
				((DrawerActivity) activity).openDrawer();
			return;
		}
		Class screen = null;
		if ("OpenHomeScreen".equals(action))
			screen = home;
		else if ("OpenArchiveScreen".equals(action))
			screen = archive;
		else if ("OpenNewPuzzleScreen".equals(action))
			screen = newPuzzle;
		else if ("OpenBuyCreditsScreen".equals(action))
			screen = buyCredits;
		// An unknown action leaves screen null and does nothing; a screen that is already in front
		// is not started again.
		if (screen != null && !screen.isInstance(activity))
			activity.startActivity(new Intent(activity, screen));
	}
}
