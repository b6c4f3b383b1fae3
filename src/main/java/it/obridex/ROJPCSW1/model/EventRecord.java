/*
 * Realm-persisted record of a labelled period with a start date, an end date and a note. Each
 * public getter and setter goes through the matching realmGet$/realmSet$ accessor rather than the
 * field. A Realm proxy subclass can override those accessors to read and write the stored object,
 * while an unmanaged instance just uses the plain fields.
 */
package it.obridex.ROJPCSW1.model;

import io.realm.EventRecordRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class EventRecord extends RealmObject implements EventRecordRealmProxyInterface {

    /**
     * Every field starts null and stays null until its setter is called.
     */
    private String label;
    private Date startDate;
    private Date endDate;
    private String note;

    /**
     * A proxy instance gets its object context injected when it is constructed; a plain instance
     * skips this step.
     */
    public EventRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setLabel(String label) {
        realmSet$label(label);
    }

    public void setStartDate(Date startDate) {
        realmSet$startDate(startDate);
    }

    public void setNote(String note) {
        realmSet$note(note);
    }

    public void setEndDate(Date endDate) {
        realmSet$endDate(endDate);
    }

    public String getLabel() {
        return realmGet$label();
    }

    public Date getStartDate() {
        return realmGet$startDate();
    }

    public Date getEndDate() {
        return realmGet$endDate();
    }

    public String getNote() {
        return realmGet$note();
    }

    @Override
    public void realmSet$endDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public void realmSet$startDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public void realmSet$note(String note) {
        this.note = note;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public Date realmGet$endDate() {
        return endDate;
    }

    @Override
    public Date realmGet$startDate() {
        return startDate;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }
}
