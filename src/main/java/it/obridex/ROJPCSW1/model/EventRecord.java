package it.obridex.ROJPCSW1.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.j;

import java.util.Date;

/**
 * Realm-persisted event with a label, start and end dates, and a note. The public getters and
 * setters never touch the fields directly; they go through the overridden accessor methods below.
 */
public class EventRecord extends RealmObject implements j {

    private String label;
    private Date startDate;
    private Date endDate;
    private String note;

    /**
     * A Realm proxy needs its object context injected at construction, before any accessor reads
     * or writes managed data.
     */
    public EventRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setLabel(String label) {
        b(label);
    }

    public void setStartDate(Date startDate) {
        b(startDate);
    }

    public void setNote(String note) {
        c(note);
    }

    public void setEndDate(Date endDate) {
        a(endDate);
    }

    public String getLabel() {
        return e();
    }

    public Date getStartDate() {
        return k();
    }

    public Date getEndDate() {
        return i();
    }

    public String getNote() {
        return l();
    }

    /**
     * Keep these overrides as the only field access so that a proxy subclass can redirect storage.
     */
    @Override
    public void a(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public void b(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public void c(String note) {
        this.note = note;
    }

    @Override
    public String e() {
        return label;
    }

    @Override
    public Date i() {
        return endDate;
    }

    @Override
    public Date k() {
        return startDate;
    }

    @Override
    public String l() {
        return note;
    }

    @Override
    public void b(String label) {
        this.label = label;
    }
}
