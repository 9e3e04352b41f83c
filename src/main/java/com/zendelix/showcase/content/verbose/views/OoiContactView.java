/*
 * Builds a contact block for detailed objects out of text rows created in code. bind hands the
 * object to its type-specific handle method through apply; only the Organization handler does
 * anything, clearing old rows and passing the title and contact to bindContact. bindContact adds
 * address lines, then labelled value rows, through addTextLine and addLinkRow. Taps on value rows
 * are forwarded as actions to the listener set with setActionListener.
 */
package com.zendelix.showcase.content.verbose.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.navigation.R;
import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.objects.ooi.Address;
import com.zendelix.sdk.objects.ooi.Contact;
import com.zendelix.sdk.objects.ooi.verbose.AccessibilityReport;
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport;
import com.zendelix.sdk.objects.ooi.verbose.Basket;
import com.zendelix.sdk.objects.ooi.verbose.Challenge;
import com.zendelix.sdk.objects.ooi.verbose.Comment;
import com.zendelix.sdk.objects.ooi.verbose.Condition;
import com.zendelix.sdk.objects.ooi.verbose.CrossCountrySkiRun;
import com.zendelix.sdk.objects.ooi.verbose.CustomPage;
import com.zendelix.sdk.objects.ooi.verbose.Document;
import com.zendelix.sdk.objects.ooi.verbose.Event;
import com.zendelix.sdk.objects.ooi.verbose.Facility;
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy;
import com.zendelix.sdk.objects.ooi.verbose.Guide;
import com.zendelix.sdk.objects.ooi.verbose.Hut;
import com.zendelix.sdk.objects.ooi.verbose.Image;
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage;
import com.zendelix.sdk.objects.ooi.verbose.LandingPage;
import com.zendelix.sdk.objects.ooi.verbose.Literature;
import com.zendelix.sdk.objects.ooi.verbose.Lodging;
import com.zendelix.sdk.objects.ooi.verbose.MountainLift;
import com.zendelix.sdk.objects.ooi.verbose.Offer;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedAction;
import com.zendelix.sdk.objects.ooi.verbose.Organization;
import com.zendelix.sdk.objects.ooi.verbose.Poi;
import com.zendelix.sdk.objects.ooi.verbose.Region;
import com.zendelix.sdk.objects.ooi.verbose.SkiResort;
import com.zendelix.sdk.objects.ooi.verbose.SkiRun;
import com.zendelix.sdk.objects.ooi.verbose.SledgingTrack;
import com.zendelix.sdk.objects.ooi.verbose.SnowShoeingTrack;
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup;
import com.zendelix.sdk.objects.ooi.verbose.Story;
import com.zendelix.sdk.objects.ooi.verbose.Task;
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Track;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.sdk.objects.ooi.verbose.Webcam;
import com.zendelix.sdk.objects.ooi.verbose.WinterHikingTrack;

import app.comments.ui.ChallengeActionListener;
import app.comments.ui.OoiAction;

import details.OoiDetailedView;

import app.extensions.ViewHierarchy;

import formatting.OoiFormatter;

/**
 * View that displays a formatted contact information block, including option to interact
 * with contact elements (i.e. open phone application or send an email)
 */
public class OoiContactView extends LinearLayout implements OoiDetailedView, OoiDetailedAction {

  /**
   * Target of contact actions such as calling or sending email; taps are ignored while it is null.
   */
  public ChallengeActionListener listener;

  public OoiContactView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  /**
   * The view starts hidden and only becomes visible once bindContact receives a non-null contact.
   */
  public final void init(Context context, AttributeSet attrs) {
    setOrientation(VERTICAL);
    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    setVisibility(GONE);
  }

  @Override
  public void setActionListener(ChallengeActionListener actionListener) {
    listener = actionListener;
  }

  /**
   * These handlers and the other empty ones below leave the view untouched, so for every type
   * except Organization it stays as it was, which is hidden after init.
   */
  @Override
  public void handle(AccessibilityReport ooi) {

  }

  @Override
  public void handle(Basket ooi) {

  }

  @Override
  public void handle(Challenge ooi) {

  }

  @Override
  public void handle(Comment ooi) {

  }

  @Override
  public void handle(Condition ooi) {

  }

  @Override
  public void handle(Event ooi) {

  }

  @Override
  public void handle(Facility ooi) {

  }

  @Override
  public void handle(Gastronomy ooi) {

  }

  @Override
  public void handle(Document ooi) {

  }

  @Override
  public void handle(Hut ooi) {

  }

  @Override
  public void handle(Image ooi) {

  }

  @Override
  public void handle(KnowledgePage ooi) {

  }

  @Override
  public void handle(LandingPage ooi) {

  }

  @Override
  public void handle(Literature ooi) {

  }

  @Override
  public void handle(Lodging ooi) {

  }

  @Override
  public void handle(MountainLift ooi) {

  }

  @Override
  public void handle(Offer ooi) {

  }

  @Override
  public void handle(Poi ooi) {

  }

  @Override
  public void handle(Region ooi) {

  }

  @Override
  public void handle(SkiResort ooi) {

  }

  @Override
  public void handle(AvalancheReport ooi) {

  }

  @Override
  public void handle(Task ooi) {

  }

  @Override
  public void handle(Track ooi) {

  }

  @Override
  public void handle(SledgingTrack ooi) {

  }

  @Override
  public void handle(SnowShoeingTrack ooi) {

  }

  @Override
  public void handle(WinterHikingTrack ooi) {

  }

  @Override
  public void handle(User ooi) {

  }

  @Override
  public void handle(TeamActivity ooi) {

  }

  @Override
  public void handle(SkiRun ooi) {

  }

  @Override
  public void handle(CrossCountrySkiRun ooi) {

  }

  @Override
  public void handle(Webcam ooi) {

  }

  @Override
  public void handle(SocialGroup ooi) {

  }

  @Override
  public void handle(CustomPage ooi) {

  }

  /**
   * Rows from a previous bind are removed and the view is hidden first, so rebinding does not
   * duplicate rows and an organization without a contact ends up hidden.
   */
  @Override
  public void handle(Organization ooi) {
    removeAllViews();
    setVisibility(GONE);

    bindContact(ooi.getTitle(), ooi.getContact());
  }

  @Override
  public void handle(Tour ooi) {

  }

  @Override
  public void handle(Guide ooi) {

  }

  @Override
  public void handle(Story ooi) {

  }

  /**
   * apply picks the handle overload that matches the object's concrete type, so only Organization
   * objects produce output.
   */
  @Override
  public void bind(OAX oaxInstance, GlideRequests requestBuilder, OoiFormatter formatterFactory, OoiDetailed ooi) {
    ooi.apply(this);
  }

  /**
   * Makes the view visible as soon as the contact is non-null, even if it has none of the fields
   * below and no rows get added.
   */
  public final void bindContact(String formattedName, Contact contact) {
    if (contact == null) {
      return;
    }

    setVisibility(VISIBLE);

    Address address = contact.getAddress();
    // Address lines are written only when a name is given as well; the name itself is never shown.
    if (formattedName != null && address != null) {
      String city = address.getTown();
      String zip = address.getZipcode();
      String street = address.getStreetAddress();

      // line 1: street
      if (street != null) {
        addTextLine(street);
      }
      // line 2: postal code + city
      if (city != null) {
        // The postal code is only written together with a town, for example zip "12345" and town
        // "Town" give the line "12345 Town"; a postal code without a town is dropped.
        if (zip != null) {
          addTextLine(zip + " " + city);
        } else {
          addTextLine(city);
        }
      }
    }

    String phone = contact.getPhone(); // Phone
    String cellPhone = contact.getCellPhone(); // Cell phone
    String fax = contact.getFax(); // Fax
    String email = contact.getEmail(); // E-Mail
    String homepage = contact.getHomepage(); // Homepage

    // Rows appear in a fixed order: phone, cell phone, fax, email, homepage, each one only when
    // its value is non-null.
    if (phone != null) {
      addRowFromResource(R.string.poi_telefone_nr, phone, OoiAction.CALL_PHONE);
    }
    if (cellPhone != null) {
      addRowFromResource(R.string.cell_phone, cellPhone, OoiAction.CALL_CELL_PHONE);
    }
    if (fax != null) {
      // Fax gets no action, so its value is displayed in link colour but is not tappable.
      addRowFromResource(R.string.fax_nr, fax, null);
    }
    if (email != null) {
      addRowFromResource(R.string.email, email, OoiAction.EMAIL);
    }
    if (homepage != null) {
      addRowFromResource(R.string.poi_webAddress, homepage, OoiAction.OPEN_HOMEPAGE);
    }
  }

  /**
   * Turns a string resource id into the row's label text and builds the row with addLinkRow.
   */
  public final void addRowFromResource(int key, String contact, OoiAction action) {
    addLinkRow(getContext().getString(key), contact, action);
  }

  /**
   * Adds one unlabelled, non-clickable line in 15sp text, with the standard vertical margin as
   * bottom padding so lines do not touch.
   */
  public final void addTextLine(String contact) {
    LinearLayout contactContainer = new LinearLayout(getContext());
    contactContainer.setOrientation(HORIZONTAL);
    contactContainer.setGravity(Gravity.CENTER_VERTICAL);
    contactContainer.setPaddingRelative(0, 0, 0, getResources().getDimensionPixelSize(de.alpstein.alpregio.HochschwarzwaldAndroid.R.dimen.view_vertical_margin));

    TextView contactTextView = new TextView(getContext());
    contactTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
    contactTextView.setText(contact);

    contactContainer.addView(contactTextView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    addView(contactContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  /**
   * Builds a horizontal row of a fixed-width label column and a value in the link colour; several
   * rows stacked this way line their values up like a table.
   */
  public final void addLinkRow(String key, String contact, OoiAction action) {
    LinearLayout contactContainer = new LinearLayout(getContext());
    contactContainer.setOrientation(HORIZONTAL);
    contactContainer.setGravity(Gravity.CENTER_VERTICAL);
    contactContainer.setPaddingRelative(0, 0, 0, getResources().getDimensionPixelSize(de.alpstein.alpregio.HochschwarzwaldAndroid.R.dimen.view_vertical_margin));

    TextView contactNameTextView = new TextView(getContext());
    contactNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
    ViewHierarchy.resetLayout(contactNameTextView);
    contactNameTextView.setText(key);
    // The label width comes from a dimension resource, not from the label text, so all value
    // columns start at the same position.
    contactContainer.addView(contactNameTextView, getContext().getResources().getDimensionPixelSize(de.alpstein.alpregio.HochschwarzwaldAndroid.R.dimen.ooi_contact_table_width), LayoutParams.WRAP_CONTENT);

    TextView contactTextView = new TextView(getContext());
    contactTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
    contactTextView.setTextColor(getResources().getColor(R.color.customer_colors__link));
    contactTextView.setText(contact);
    // A click listener is attached only when an action is given; a null action leaves the value as
    // plain text.
    if (action != null) {
      contactTextView.setOnClickListener(v -> dispatchAction(action, v));
    }

    contactContainer.addView(contactTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    addView(contactContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  /**
   * The action is passed on as is; carrying it out, for example dialing the number, is left to the
   * listener.
   */
  private void dispatchAction(OoiAction action, View v) {
    if (listener != null) {
      listener.onVerboseAction(action);
    }
  }
}
