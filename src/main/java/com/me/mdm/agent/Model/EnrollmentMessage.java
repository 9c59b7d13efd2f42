/*
 * Assembles an Android enrollment message as JSON. The Builder collects optional fields, and the
 * private constructor copies them and defaults MessageType. toJSON writes an outer envelope
 * holding routing fields and any error details, plus an inner Message object built from the device
 * info with the enrollment details layered on top. Nothing changes the instance after it is built,
 * and each toJSON call creates a fresh JSON object.
 */
package com.me.mdm.agent.Model;

import org.json.JSONObject;

/**
 * The Enrollment (or EnrollmentFailure) message of an Android device, in the agent's message
 * format. Built with Builder.
 */
public class EnrollmentMessage {
    private String msgRequestType;
    private String messageType;
    private String udid;
    private String deviceName;
    /**
     * JSONObject.put with a null value drops the key, so unset boxed fields such as this one do
     * not appear in the output.
     */
    private Long deviceEnrolledTime;
    private Long enrollmentReqID;
    private String agentType;
    private DeviceInfoModel deviceInfoModel;
    /**
     * Primitive, so an unset version is written as 0 rather than left out.
     */
    private long agentVersionCode;
    private String remarks;
    /**
     * Boxed so toJSON can tell whether an error was set; a non-null code is what turns the message
     * into a failure report.
     */
    private Integer errorCode;
    private String errorMessage;

    private EnrollmentMessage(Builder builder) {
        this.msgRequestType = builder.msgRequestType;
        // The message processors route on MessageType, so it follows the request type unless it
        // was set on its own.
        this.messageType = builder.messageType != null ? builder.messageType : builder.msgRequestType;
        this.udid = builder.udid;
        this.deviceName = builder.deviceName;
        this.deviceEnrolledTime = builder.deviceEnrolledTime;
        this.enrollmentReqID = builder.enrollmentReqID;
        this.agentType = builder.agentType;
        this.deviceInfoModel = builder.deviceInfoModel;
        this.agentVersionCode = builder.agentVersionCode;
        this.remarks = builder.remarks;
        this.errorCode = builder.errorCode;
        this.errorMessage = builder.errorMessage;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("MsgRequestType", msgRequestType);
        json.put("MessageType", messageType);
        // Version and platform are written as fixed values and do not come from the builder.
        json.put("MessageVersion", "1.0");
        json.put("DevicePlatform", 2);
        json.put("UDID", udid);
        json.put("AgentType", agentType);
        json.put("EnrollmentReqID", enrollmentReqID);
        // The device fields form the base of the inner message. Without a DeviceInfoModel the
        // inner message starts empty and carries only the enrollment fields.
        JSONObject message = deviceInfoModel != null ? deviceInfoModel.toJSON() : new JSONObject();
        // These puts come after the device fields, so they override any device key of the same
        // name. UDID and AgentType appear both here and in the envelope.
        message.put("UDID", udid);
        message.put("DeviceName", deviceName);
        message.put("EnrollmentReqID", enrollmentReqID);
        message.put("EnrolledTime", deviceEnrolledTime);
        message.put("AgentVersionCode", agentVersionCode);
        message.put("AgentType", agentType);
        if (remarks != null) {
            message.put("Remarks", remarks);
        }
        // ErrorCode and ErrorMsg go on the outer envelope, not the inner message. The error
        // message is written only when a code is set, so a message set without a code is left out.
        if (errorCode != null) {
            json.put("ErrorCode", errorCode);
            json.put("ErrorMsg", errorMessage);
        }
        // Message is added last, after all inner fields are filled.
        json.put("Message", message);
        return json;
    }

    public static class Builder {
        private String msgRequestType;
        private String messageType;
        private String udid;
        private String deviceName;
        private Long deviceEnrolledTime;
        private Long enrollmentReqID;
        private String agentType;
        private DeviceInfoModel deviceInfoModel;
        /**
         * Defaults to 0 when setAgentVersionCode is never called.
         */
        private long agentVersionCode;
        private String remarks;
        private Integer errorCode;
        private String errorMessage;

        public Builder setMsgRequestType(String msgRequestType) {
            this.msgRequestType = msgRequestType;
            return this;
        }

        public Builder setMessageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        public Builder setUdid(String udid) {
            this.udid = udid;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setDeviceEnrolledTime(Long deviceEnrolledTime) {
            this.deviceEnrolledTime = deviceEnrolledTime;
            return this;
        }

        public Builder setEnrollmentReqID(Long enrollmentReqID) {
            this.enrollmentReqID = enrollmentReqID;
            return this;
        }

        public Builder setAgentType(String agentType) {
            this.agentType = agentType;
            return this;
        }

        public Builder setDeviceInfoModel(DeviceInfoModel deviceInfoModel) {
            this.deviceInfoModel = deviceInfoModel;
            return this;
        }

        public Builder setAgentVersionCode(long agentVersionCode) {
            this.agentVersionCode = agentVersionCode;
            return this;
        }

        public Builder setRemarks(String remarks) {
            this.remarks = remarks;
            return this;
        }

        /**
         * Takes an int and boxes it, so once called the code cannot be cleared back to null, and
         * even 0 marks the message as a failure.
         */
        public Builder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        /**
         * Can be called more than once. Each call copies the builder's current values into a new
         * message, so later setter calls do not affect messages already built.
         */
        public EnrollmentMessage build() {
            return new EnrollmentMessage(this);
        }
    }
}
