/*
 * Pages through the images of one gallery of the mall named by SelectedAvmId, with
 * SelectedItemIndex picking the gallery from that mall's gallery list. The pager adapter builds an
 * ImageView for each page on demand and starts its download. It removes the view when the pager
 * drops the page.
 */
package com.telmetra.cevahir;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.telmetra.cevahir.base.SyBaseFragmentActivity;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.ImageGalleryItem;
import com.telmetra.cevahir.model.ImageItem;

import java.util.List;

/**
 * The images of one image gallery, one page each. SelectedItemIndex is the gallery's index among
 * the mall's image galleries.
 */
public class ImageGalleryActivity extends SyBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setReturnActivity(AvmGalleryListActivity.class);
		setContentView(R.layout.image_gallery);

		Bundle extras = getIntent().getExtras();
		// Both extras are needed; an index outside the gallery list throws from get.
		ImageGalleryItem gallery = AvmItem.getOne(extras.getInt("SelectedAvmId")).imagegalleryitems().get(extras.getInt("SelectedItemIndex"));
		setTitle(gallery.title);
		final List<ImageItem> images = gallery.imageitems();

		((ViewPager) findViewById(R.id.galleryPager)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity is the
				// whole match test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(ImageGalleryActivity.this);
				// The same media host the gallery list's thumbnails come from.
				new AQuery(page).id(page).image("http://media.example" + images.get(position).image_item, true, true);
				// The page must be added to the container here, and destroyItem later removes this
				// same view.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
