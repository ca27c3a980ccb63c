package com.jh.contact.util;

import com.jh.contact.domain.NewlyContactsDto;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders sessions newest first; sessions without a date go last.
 */
public class SessionsComparator implements Comparator<NewlyContactsDto> {

	@Override
	public int compare(NewlyContactsDto lhs, NewlyContactsDto rhs) {
		Date l = lhs.getDate();
		Date r = rhs.getDate();
		if (l == null) {
			return r == null ? 0 : 1;
		}
		return r == null ? -1 : r.compareTo(l);
	}
}
