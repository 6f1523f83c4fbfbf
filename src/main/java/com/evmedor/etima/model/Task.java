/*
 * Models a ticket purchase. transformViewToObject copies the form inputs into the fields and
 * assigns a fresh random key. getQrcPlain then builds the printable ticket text from the event and
 * payment fields and stores it in both qrcPlain and task. The owner, price, id and createdAt
 * fields are only set and read through plain accessors.
 */
package com.evmedor.etima.model;

import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;
import java.util.UUID;

public class Task  {
    private String createdAt;
    private Integer id;
    private String task;
    private String qrcPlain;
    private String qrcodeKey;
    private  String paymentFrom;
    private  String paymentReference;
    private  Event event;
    private Double price;
    private  String buyerTelNr;
    /**
     * Any non-zero value makes getStatus return true.
     */
    private int status;
    private User owner;
    private String paymentType;
    private  String ticketType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String description) { this.task = description; }

    public String getPaymentFrom() { return paymentFrom; }

    public void setPaymentFrom(String paymentFrom) { this.paymentFrom = paymentFrom; }

    public String getPaymentReference() { return paymentReference; }

    public void setPaymentReference(String paymentReference) { this.paymentReference = paymentReference; }

    public Double getPrice() { return price; }

    public void setPrice(Double price) { this.price = price; }

    public String getBuyerTelNr() { return buyerTelNr; }

    public void setBuyerTelNr(String buyerTelNr) { this.buyerTelNr = buyerTelNr; }

    public boolean getStatus() { return this.status != 0;}

    public void setStatus(int status) { this.status = status; }

    /**
     * The text is rebuilt on every call, and it needs event to be set or a NullPointerException is
     * thrown. Each call overwrites both qrcPlain and task.
     */
    public String getQrcPlain() {
        StringBuffer qrCodeData = new StringBuffer();
        qrCodeData.append("\n\n------ *PLEASE KEEP WELL YOUR ELECTRONIC TICKET* -------\n").append("\n");
        qrCodeData.append("*Event Name:*\n").append(event.getName()).append("\n").append("\n");
        qrCodeData.append("*Director:*  ").append(event.getDirector()).append("\n").append("\n");
        qrCodeData.append("*Place:* ").append(event.getPlace()).append("\n").append("\n");
        qrCodeData.append("*Date:*  ").append(event.getDateOfEvent()).append("\n").append("\n");
        qrCodeData.append("*Genre:* ").append(event.getGenre()).append("\n").append("\n");
        qrCodeData.append("*Payment typ:*  ").append(this.getPaymentType()).append("\n").append("\n");
        qrCodeData.append("*Ticket type:*  ").append(this.getTicketType()).append("\n").append("\n");
        qrCodeData.append("*Reference code:*  ").append(this.getPaymentReference()).append("\n").append("\n");
        // The purchase date is the moment of this call, not createdAt, so two calls produce
        // different text.
        qrCodeData.append("*Purchase Date:*\n").append(new Date().toString()).append("\n").append("\n");
        qrCodeData.append("*Telefon number:*  ").append(this.getBuyerTelNr()).append("\n").append("\n");
        qrCodeData.append("*Ticket Key:*\n").append(this.getQrcodeKey()).append("\n").append("\n");
        this.qrcPlain = qrCodeData.toString();
        this.setQrcPlain(qrcPlain);
        this.setTask(qrcPlain);
        return qrcPlain;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setQrcPlain(String qrcPlain) {
        this.qrcPlain = qrcPlain;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getQrcodeKey() {
        return qrcodeKey;
    }

    /**
     * The argument is ignored: each call replaces qrcodeKey with a new value from
     * getTransactionID.
     */
    public void setQrcodeKey(String qrcKey) {
        this.qrcodeKey = getTransactionID();
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    //Convert View data to an object
    public void transformViewToObject(Event event, TextView inputPaymentFrom, TextView inputReferenceCode, TextView inputBuyerTelNr, Spinner paymentType, Spinner ticketType) {
        this.event = event;
        // String.valueOf yields the text "null" when a spinner has no selected item.
        this.setTicketType(String.valueOf(ticketType.getSelectedItem()));
        this.setPaymentType(String.valueOf(paymentType.getSelectedItem()));
        this.setPaymentFrom(inputPaymentFrom.getText().toString());
        // The reference and phone number are trimmed, while paymentFrom is stored exactly as
        // typed.
        this.setPaymentReference(inputReferenceCode.getText().toString().trim());
        this.setBuyerTelNr(inputBuyerTelNr.getText().toString().trim());
        // This call generates a new key. Passing the current key has no effect on the value that
        // is stored.
        this.setQrcodeKey(this.getQrcodeKey());
    }

    public  String getTransactionID() {
        // The 36-character random UUID loses its 4 hyphens, leaving 32 uppercase hexadecimal
        // characters.
        return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
    }

}
