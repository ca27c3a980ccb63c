/*
 * Loads the column list once per fragment, keeps it in parts and shows it through PartAdapter.
 * loadTask moves loadingType from None to Loading and then to Success or Fail. On success it
 * refreshes the list and hands the first column to the registered callback. Clicking a row swaps
 * the right-hand fragment for that column and clears its new-message dot.
 */
package com.jh.news.imageandtest.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.HomeSharedPrefreshUtil;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 左侧栏目菜单：加载栏目，加载完成后回调第一个栏目；点击栏目切换右侧内容
 */
public class SlideMenuFragment extends Fragment {
	public enum LoadingType {
		None, Loading, Success, Fail
	}

	public interface IGetFristPartDtoCall {
		void Call(SideiItemDto itemDto);
	}

	/**
	 * Static with one slot, so it is shared by every instance of this fragment and column loads
	 * run one at a time.
	 */
	private static ConcurrenceExcutor excutor = new ConcurrenceExcutor(1);
	private IGetFristPartDtoCall call;
	private LoadingType loadingType = LoadingType.None;
	private List<SideiItemDto> parts = new ArrayList<SideiItemDto>();
	private PartAdapter adapter;

	/**
	 * A single task object is reused, which lets executeTaskIfNotExist spot a load that is already
	 * queued or running.
	 */
	private BaseTask loadTask = new BaseTask() {
		private SideiItemDto[] loaded;

		@Override
		public void prepareTask(Void... params) {
			loadingType = LoadingType.Loading;
		}

		@Override
		public void doTask() throws JHException {
			ReqPartsDto req = new ReqPartsDto();
			req.appId = AppSystem.getInstance().getAppId();
			try {
				String result = ContextDTO.getWebClient().requestGzip(HttpUtil.QUERYFIRSTPARTS, GsonUtil.format(req));
				loaded = GsonUtil.parseMessage(result, SideiItemDto[].class);
			} catch (ContextDTO.UnInitiateException e) {
				throw new JHException(e);
			}
		}

		@Override
		public void success() {
			// The array is copied into a new list rather than filled in place. The adapter reads
			// parts on each call, so notifyDataSetChanged picks up the new list.
			parts = new ArrayList<SideiItemDto>(Arrays.asList(loaded));
			loadingType = LoadingType.Success;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The callback gets null when the server returned no columns. A load that finishes
			// after exit() calls nothing.
			if (call != null) {
				call.Call(getFristLoadingData());
			}
		}

		@Override
		public void fail(String errorMessage) {
			loadingType = LoadingType.Fail;
		}
	};

	public void setIGetFristPartDtoCall(IGetFristPartDtoCall call) {
		this.call = call;
	}

	public LoadingType getLoadingType() {
		return loadingType;
	}

	public SideiItemDto getFristLoadingData() {
		return parts.isEmpty() ? null : parts.get(0);
	}

	/** 重新加载栏目（正在加载时不重复） */
	public void getLoadData() {
		excutor.executeTaskIfNotExist(loadTask);
	}

	/** 取消栏目的红点，isClear为true时清除记录 */
	public void RemoveHews(String parentId, String partId, boolean isClear) {
		if (isClear) {
			HomeSharedPrefreshUtil.getInstance().clearPartMessage(partId);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void exit() {
		call = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the load only while nothing has been tried yet; any other state skips it.
		if (loadingType == LoadingType.None) {
			getLoadData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.slide_menu, container, false);
		adapter = new PartAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so the click position indexes parts directly.
				SideiItemDto item = parts.get(position);
				HomePaperActivity home = (HomePaperActivity) getActivity();
				home.switchRightFragment(new SlidiTemType_ListFragment(item.getPartId(), item.getPartName()));
				// Passing true clears the stored new-message flag for this column, so its dot
				// stays hidden when the menu redraws.
				home.RemovehasNew(null, item.getPartId(), true);
			}
		});
		return list;
	}

	class ReqPartsDto {
		String appId;
	}

	private class PartAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return parts.size();
		}

		@Override
		public Object getItem(int position) {
			return parts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView. Each call resets both the name and the dot,
			// so nothing carries over from the row's earlier use.
			View v = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_menu_item, parent, false);
			SideiItemDto item = parts.get(position);
			((TextView) v.findViewById(R.id.slide_menu_item_name)).setText(item.getPartName());
			v.findViewById(R.id.slide_menu_item_point).setVisibility(
					HomeSharedPrefreshUtil.getInstance().getPartHasNewsMessage(item.getPartId()) ? View.VISIBLE : View.INVISIBLE);
			return v;
		}
	}
}
