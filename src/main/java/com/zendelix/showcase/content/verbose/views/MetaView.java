/*
 * Shows who supplied the detailed object being displayed: an author row with a round profile
 * picture and a source row with a logo and optional label badges. init inflates the layout, caches
 * its child views and starts the whole view hidden. bind then decides from the object's type, its
 * metadata and the local block lists which rows appear, and wires row taps to the action listener
 * set through setActionListener. getSharedElements later hands out the two image views for
 * shared-element transitions, using the transition names that bind assigned.
 */
package com.zendelix.showcase.content.verbose.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.OAImage;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.BasketsRepository;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.Author;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Source;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

import app.comments.ui.ChallengeActionListener;
import app.comments.ui.OoiAction;

import java.util.ArrayList;
import java.util.List;

import details.OoiDetailedView;

import utils.AppSettings;
import utils.TextViewUtils;

import images.ImageUrls;

import formatting.OoiFormatter;

import androidx.core.view.ViewCompat;

import imageloading.GlideTransitions;

/**
 * Shows which authors and/or sources contribute this {@link OoiDetailed}.
 */
public class MetaView extends LinearLayout implements OoiDetailedView, ImageUrls.SharedElementProvider {

  /**
   * Author row container; bind hides it along with authorDivider when there is no named author,
   * and makes it tappable only when the open-author action is available.
   */
  public ViewGroup authorLayout;

  public ImageView authorImage;

  public TextView authorText;

  /**
   * Source row container; bind hides it along with sourceDivider when the source is missing or has
   * no name.
   */
  public ViewGroup sourceLayout;

  public ImageView sourceImage;

  public TextView sourceText;

  public View authorDivider;

  public View sourceDivider;

  /**
   * Both badges are shown only when the source has a logo; without a logo they are always hidden,
   * whatever labels the source carries.
   */
  public ImageView verifiedBadge;

  public ImageView explorersChoiceBadge;

  /**
   * Receives the open-author and open-source actions from row taps; it may stay null, and the
   * click handlers then do nothing.
   */
  public ChallengeActionListener listener;

  public MetaView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  /**
   * The child lookups only work after the layout is inflated into this view, so inflate must come
   * first.
   */
  public final void init(Context context, AttributeSet attrs) {
    inflate(context, R.layout.ooi_details_module_meta, this);

    setOrientation(VERTICAL);

    authorLayout = findViewById(R.id.layout_author);
    authorImage = findViewById(R.id.image_author);
    authorText = findViewById(R.id.text_author);

    sourceLayout = findViewById(R.id.layout_source);
    sourceImage = findViewById(R.id.image_source);
    sourceText = findViewById(R.id.text_source);

    authorDivider = findViewById(R.id.divider_top);
    sourceDivider = findViewById(R.id.divider_bottom);

    verifiedBadge = findViewById(R.id.verified_badge);
    explorersChoiceBadge = findViewById(R.id.explorers_choice_badge);

    // The view starts hidden and only bind makes it visible; in the layout editor it stays visible
    // so the layout can be previewed.
    if (!isInEditMode()) {
      setVisibility(GONE);
    }
  }

  @Override
  public void setActionListener(ChallengeActionListener actionListener) {
    listener = actionListener;
  }

  /**
   * Only forwards the action; whether opening the author is allowed was already checked in bind
   * before this handler was attached.
   */
  private void onAuthorClick(View v) {
    if (listener != null) {
      listener.onVerboseAction(OoiAction.OPEN_AUTHOR);
    }
  }

  private void onSourceClick(View v) {
    if (listener != null) {
      listener.onVerboseAction(OoiAction.OPEN_SOURCE);
    }
  }

  @Override
  public void bind(OAX oaxInstance, GlideRequests requestBuilder, OoiFormatter formatterFactory, OoiDetailed ooi) {
    // These types return before any visibility change, so the view keeps the hidden state set in
    // init unless an earlier bind showed it.
    if (ooi.getType() == OoiType.ORGANIZATION ||
            ooi.getType() == OoiType.KNOWLEDGE_PAGE ||
            ooi.getType() == OoiType.ACCESSIBILITY_REPORT ||
            ooi.getType() == OoiType.CHALLENGE) {
      // do not show an author view
      return;
    }

    // Baskets whose id is one of the local basket ids have nothing to bind and also leave the
    // view's visibility unchanged.
    if (ooi.getType() == OoiType.BASKET && BasketsRepository.BasketId.allLocalIds().contains(ooi.getId())) {
      // Nothing to bind for a local basket
      return;
    }

    // Author
    Author author = ooi.getMeta() != null ? ooi.getMeta().getAuthor() : null;
    // Source
    Source source = ooi.getMeta() != null ? ooi.getMeta().getSource() : null;

    // With neither an author nor a source the whole module is hidden; if at least one exists, it
    // is shown and the rows below decide what is visible.
    if (source == null && author == null) {
      setVisibility(GONE);
      return;
    } else {
      setVisibility(VISIBLE);
    }

    // Listeners are attached only when the action applies to this object; a row without a listener
    // is simply not tappable.
    if (OoiAction.OPEN_AUTHOR.isAvailableFor(getContext(), ooi)) {
      authorLayout.setOnClickListener(this::onAuthorClick);
    }

    if (OoiAction.OPEN_SOURCE.isAvailableFor(getContext(), ooi)) {
      sourceLayout.setOnClickListener(this::onSourceClick);
    }

    // If there is an author, show her/his name & profile image
    if (author == null || author.getName() == null || ooi.getType() == OoiType.CUSTOM_PAGE ||
            ooi.getType() == OoiType.LANDING_PAGE) {
      // Custom pages and landing pages never show the author row, even when they carry a named
      // author.
      authorLayout.setVisibility(GONE);
      authorDivider.setVisibility(GONE);
      // Nothing more to do; next block is aimed at source
    } else {
      authorLayout.setVisibility(VISIBLE);
      authorDivider.setVisibility(VISIBLE);
      TextViewUtils.setText(authorText, author.getName());
      authorImage.setVisibility(VISIBLE);
      // The transition name is built from the profile image id, or from "user_default" when the
      // author has none, so getSharedElements always finds a name for this image after an author
      // is bound.
      ViewCompat.setTransitionName(authorImage, ImageUrls.build(null, author.getProfileImageId() != null ?
              author.getProfileImageId() : "user_default"));

      // Hide profile image if parties in question block each other
      RepositoryManager repositoryManager = RepositoryManager.instance(getContext());
      // A block in either direction counts: isBlocking ends up true if the author blocks the user
      // or the user blocks the author.
      boolean isBlocker = repositoryManager.getSocialBlockers().isBlocker(IdObject.builder().id(author.getId()).build());
      boolean isBlocking = repositoryManager.getSocialBlocking().isBlocking(IdObject.builder().id(author.getId()).build()) || isBlocker;
      // When blocked, the request is built with a null image id instead of the author's id, and
      // the default profile drawable is set as both placeholder and error image.
      requestBuilder.load(OAImage.builder(isBlocking ? null : author.getProfileImageId()).smallSquare().build())
              .priority(Priority.LOW)
              .placeholder(R.drawable.user_profile_image_default)
              .error(R.drawable.user_profile_image_default)
              .transition(GlideTransitions.defaultTransition())
              .circleCrop()
              .into(authorImage);
    }

    // If there is a source, show the name & attached tile image
    if (source == null || source.getName() == null) {
      sourceLayout.setVisibility(GONE);
      sourceDivider.setVisibility(GONE);
    } else {
      sourceLayout.setVisibility(VISIBLE);
      sourceDivider.setVisibility(VISIBLE);
      TextViewUtils.setText(sourceText, source.getName());

      // The logo id decides whether the image and the badges are shown; a source that has a name
      // but no logo still shows its name.
      String imageId = source.getLogo() != null ? source.getLogo().getId() : null;
      if (imageId != null) {
        sourceImage.setVisibility(VISIBLE);
        ViewCompat.setTransitionName(sourceImage, ImageUrls.build(null, imageId));

        // logo can keep its colors in darkmode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppSettings.isDarkMode(getContext())) {
          // On Android 10 and later in dark mode, automatic darkening is turned off for the logo
          // and it gets a white background so its own colours stay as they are.
          sourceImage.setForceDarkAllowed(false);
          sourceImage.setBackgroundColor(getContext().getColor(com.zendelix.navigation.R.color.oa_white));
        }

        requestBuilder.load(OAImage.builder(imageId).alpha(true).icon().build())
                .priority(Priority.LOW)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transition(GlideTransitions.defaultTransition())
                .into(sourceImage);

        // Each badge depends only on whether its label is present on the source.
        verifiedBadge.setVisibility(source.hasLabel(Label.VERIFIED) ? VISIBLE : GONE);

        explorersChoiceBadge.setVisibility(source.hasLabel(Label.BADGE_EXPLORERS_CHOICE) ? VISIBLE : GONE);

      } else {
        // Without a logo, the image and both badges are hidden so nothing from an earlier bind
        // stays visible.
        sourceImage.setVisibility(GONE);
        explorersChoiceBadge.setVisibility(GONE);
        verifiedBadge.setVisibility(GONE);
      }
    }
  }

  /**
   * The data arguments are ignored; each image is included only if bind gave it a transition name,
   * so the list holds zero, one or two pairs.
   */
  @Override
  public List<Pair<View, String>> getSharedElements(Object... data) {
    String sharedAuthorImage = ViewCompat.getTransitionName(authorImage);
    String sharedSourceImage = ViewCompat.getTransitionName(sourceImage);
    List<Pair<View, String>> sharedElements = new ArrayList<>();
    if (sharedAuthorImage != null) {
      sharedElements.add(new Pair<>(authorImage, sharedAuthorImage));
    }
    if (sharedSourceImage != null) {
      sharedElements.add(new Pair<>(sourceImage, sharedSourceImage));
    }

    return sharedElements;
  }
}
