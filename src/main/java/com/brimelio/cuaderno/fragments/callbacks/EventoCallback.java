package com.brimelio.cuaderno.fragments.callbacks;

import java.util.Date;
import java.util.List;

/**
 * Host operations for calendar events, listed per period.
 */
public interface EventoCallback extends BaseCallback
{
	List getCalendario();
	
	List getEventos(int periodoId);

	void removeEvento(int count);
	
	void addEvento(int type, int dow, int period,
		int hour, int minutes, Date start, Date end, int groupId);
}
