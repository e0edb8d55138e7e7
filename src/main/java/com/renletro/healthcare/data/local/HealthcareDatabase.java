/*
 * Abstract Room database exposing eight data-access types through abstract getters. Getter names
 * differ from their return types; for example, getSessionDao returns a BookingDao.
 */
package com.renletro.healthcare.data.local;

import androidx.room.RoomDatabase;

import app.dao.BookingDao;
import app.dao.ConversationDao;
import app.dao.InsuranceDao;
import app.dao.PatientDao;
import app.dao.ProviderDao;
import app.dao.SettingsDataSource;
import app.dao.VisitReasonDataSource;
import app.dao.VisitReasonRepository;

public abstract class HealthcareDatabase extends RoomDatabase {
    public abstract VisitReasonRepository getRecordDao();

    public abstract BookingDao getSessionDao();

    public abstract ConversationDao getSampleDao();

    public abstract InsuranceDao getSummaryDao();

    public abstract PatientDao getProfileDao();

    public abstract ProviderDao getDeviceDao();

    public abstract SettingsDataSource getReminderDao();

    public abstract VisitReasonDataSource getNoteDao();
}
