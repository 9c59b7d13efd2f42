// Stand-in for the Android Management API client (the served revision lacks members and needs google-api-client 1.x): the resources and requests the code calls, sent over real HTTP with google-api-client 2.x.
package com.google.api.services.androidmanagement.v1;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;
import com.google.api.services.androidmanagement.v1.model.Empty;

/**
 * Builds Android Management API requests over real HTTP on google-api-client 2.x. Each resource
 * object hands out requests tied to this client, and execute() on a request sends the call and
 * parses the JSON reply into the model class. Only the resources and methods shown here exist,
 * fewer than the public client has: Enterprises, for example, has get and patch but no create,
 * list or delete, and Policies has no delete or list.
 */
public class AndroidManagement extends AbstractGoogleJsonClient {

    public static final String DEFAULT_ROOT_URL = "https://androidmanagement.googleapis.com/";
    public static final String DEFAULT_SERVICE_PATH = "";
    public static final String DEFAULT_BATCH_PATH = "batch";
    public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

    public AndroidManagement(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
        this(new Builder(transport, jsonFactory, httpRequestInitializer));
    }

    AndroidManagement(Builder builder) {
        super(builder);
    }

    public Enterprises enterprises() {
        return new Enterprises();
    }

    public ProvisioningInfo provisioningInfo() {
        return new ProvisioningInfo();
    }

    public class Enterprises {

        public Get get(String name) {
            return new Get(name);
        }

        public Patch patch(String name, com.google.api.services.androidmanagement.v1.model.Enterprise content) {
            return new Patch(name, content);
        }

        public EnrollmentTokens enrollmentTokens() {
            return new EnrollmentTokens();
        }

        public Devices devices() {
            return new Devices();
        }

        public Policies policies() {
            return new Policies();
        }

        public class Get extends AndroidManagementRequest<com.google.api.services.androidmanagement.v1.model.Enterprise> {
            private static final String REST_PATH = "v1/{+name}";

            @Key
            private String name;

            protected Get(String name) {
                super(AndroidManagement.this, "GET", REST_PATH, null, com.google.api.services.androidmanagement.v1.model.Enterprise.class);
                // Only a null name is rejected here. The public client also matches the name
                // against the resource's path pattern unless pattern checks are suppressed, so in
                // this stub a malformed name goes to the server unchecked.
                this.name = Preconditions.checkNotNull(name, "Required parameter name must be specified.");
            }

            public String getName() {
                return name;
            }

            /**
             * Unlike the public client, this setter runs no pattern check. The same holds for
             * every name and parent setter in this stub.
             */
            public Get setName(String name) {
                this.name = name;
                return this;
            }

            @Override
            public Get setFields(String fields) {
                return (Get) super.setFields(fields);
            }

            @Override
            public Get set(String parameterName, Object value) {
                return (Get) super.set(parameterName, value);
            }
        }

        public class Patch extends AndroidManagementRequest<com.google.api.services.androidmanagement.v1.model.Enterprise> {
            private static final String REST_PATH = "v1/{+name}";

            @Key
            private String name;

            @Key
            private String updateMask;

            protected Patch(String name, com.google.api.services.androidmanagement.v1.model.Enterprise content) {
                super(AndroidManagement.this, "PATCH", REST_PATH, content, com.google.api.services.androidmanagement.v1.model.Enterprise.class);
                // As with Get, the public client would also check the name pattern here, but this
                // stub only rejects null.
                this.name = Preconditions.checkNotNull(name, "Required parameter name must be specified.");
            }

            public String getName() {
                return name;
            }

            public Patch setName(String name) {
                this.name = name;
                return this;
            }

            public String getUpdateMask() {
                return updateMask;
            }

            public Patch setUpdateMask(String updateMask) {
                this.updateMask = updateMask;
                return this;
            }

            @Override
            public Patch setFields(String fields) {
                return (Patch) super.setFields(fields);
            }

            @Override
            public Patch set(String parameterName, Object value) {
                return (Patch) super.set(parameterName, value);
            }
        }

        public class EnrollmentTokens {

            public Create create(String parent, com.google.api.services.androidmanagement.v1.model.EnrollmentToken content) {
                return new Create(parent, content);
            }

            public Get get(String name) {
                return new Get(name);
            }

            public List list(String parent) {
                return new List(parent);
            }

            public Delete delete(String name) {
                return new Delete(name);
            }

            public class Create extends AndroidManagementRequest<com.google.api.services.androidmanagement.v1.model.EnrollmentToken> {
                private static final String REST_PATH = "v1/{+parent}/enrollmentTokens";

                @Key
                private String parent;

                protected Create(String parent, com.google.api.services.androidmanagement.v1.model.EnrollmentToken content) {
                    super(AndroidManagement.this, "POST", REST_PATH, content, com.google.api.services.androidmanagement.v1.model.EnrollmentToken.class);
                    // Only null is rejected. The public client also checks parent against the
                    // enterprise path pattern.
                    this.parent = Preconditions.checkNotNull(parent, "Required parameter parent must be specified.");
                }

                public String getParent() {
                    return parent;
                }

                public Create setParent(String parent) {
                    this.parent = parent;
                    return this;
                }

                @Override
                public Create setFields(String fields) {
                    return (Create) super.setFields(fields);
                }

                @Override
                public Create set(String parameterName, Object value) {
                    return (Create) super.set(parameterName, value);
                }
            }

            public class Get extends AndroidManagementRequest<com.google.api.services.androidmanagement.v1.model.EnrollmentToken> {
                private static final String REST_PATH = "v1/{+name}";

                @Key
                private String name;

                protected Get(String name) {
                    super(AndroidManagement.this, "GET", REST_PATH, null, com.google.api.services.androidmanagement.v1.model.EnrollmentToken.class);
                    this.name = Preconditions.checkNotNull(name, "Required parameter name must be specified.");
                }

                public String getName() {
                    return name;
                }

                public Get setName(String name) {
                    this.name = name;
                    return this;
                }

                @Override
                public Get setFields(String fields) {
                    return (Get) super.setFields(fields);
                }

                @Override
                public Get set(String parameterName, Object value) {
                    return (Get) super.set(parameterName, value);
                }
            }

            public class List extends AndroidManagementRequest<com.google.api.services.androidmanagement.v1.model.ListEnrollmentTokensResponse> {
                private static final String REST_PATH = "v1/{+parent}/enrollmentTokens";

                @Key
                private String parent;

                @Key
                private Integer pageSize;

                @Key
                private String pageToken;

                protected List(String parent) {
                    super(AndroidManagement.this, "GET", REST_PATH, null, com.google.api.services.androidmanagement.v1.model.ListEnrollmentTokensResponse.class);
                    this.parent = Preconditions.checkNotNull(parent, "Required parameter parent must be specified.");
                }

                public String getParent() {
                    return parent;
                }

                public List setParent(String parent) {
                    this.parent = parent;
                    return this;
                }

                public Integer getPageSize() {
                    return pageSize;
                }

                public List setPageSize(Integer pageSize) {
                    this.pageSize = pageSize;
                    return this;
                }

                public String getPageToken() {
                    return pageToken;
                }

                public List setPageToken(String pageToken) {
                    this.pageToken = pageToken;
                    return this;
                }

                @Override
                public List setFields(String fields) {
                    return (List) super.setFields(fields);
                }

                @Override
                public List set(String parameterName, Object value) {
                    return (List) super.set(parameterName, value);
                }
            }

            public class Delete extends AndroidManagementRequest<Empty> {
                private static final String REST_PATH = "v1/{+name}";

                @Key
                private String name;

                protected Delete(String name) {
                    super(AndroidManagement.this, "DELETE", REST_PATH, null, Empty.class);
                    this.name = Preconditions.checkNotNull(name, "Required parameter name must be specified.");
                }

                public String getName() {
                    return name;
                }

                public Delete setName(String name) {
                    this.name = name;
                    return this;
                }

                @Override
                public Delete setFields(String fields) {
                    return (Delete) super.setFields(fields);
                }

                @Override
                public Delete set(String parameterName, Object value) {
                    return (Delete) super.set(parameterName, value);
                }
            }
        }

        public class Devices {

            public Get get(String name) {
                return new Get(name);
            }

            public List list(String parent) {
                return new List(parent);
            }

            public Patch patch(String name, com.google.api.services.androidmanagement.v1.model.Device content) {
                return new Patch(name, content);
            }

            public Delete delete(String name) {
                return new Delete(name);
            }

            public IssueCommand issueCommand(String name, com.google.api.services.androidmanagement.v1.model.Command content) {
                return new IssueCommand(name, content);
            }

            public class Get extends AndroidManagementRequest<com.google.api.services.androidmanagement.v1.model.Device> {
                private static final String REST_PATH = "v1/{+name}";

                @Key
                private String name;

                protected Get(String name) {
                    super(AndroidManagement.this, "GET", REST_PATH, null, com.google.api.services.androidmanagement.v1.model.Device.class);
                    // Only null is rejected here. The public client also checks the device path
                    // pattern before any request is sent.
                    this.name = Preconditions.checkNotNull(name, "Required parameter name must be specified.");
                }

                public String getName() {
                    return name;
                }

                public Get setName(String name) {
                    this.name = name;
                    return this;
                }

                @Override
                public Get setFields(String fields) {
                    return (Get) super.setFields(fields);
                }

                @Override
                public Get set(String parameterName, Object value) {
                    return (Get) super.set(parameterName, value);
                }
            }

            public class List extends AndroidManagementRequest<com.google.api.services.androidmanagement.v1.model.ListDevicesResponse> {
                private static final String REST_PATH = "v1/{+parent}/devices";

                @Key
                private String parent;

                @Key
                private Integer pageSize;

                @Key
                private String pageToken;

                protected List(String parent) {
                    super(AndroidManagement.this, "GET", REST_PATH, null, com.google.api.services.androidmanagement.v1.model.ListDevicesResponse.class);
                    this.parent = Preconditions.checkNotNull(parent, "Required parameter parent must be specified.");
                }

                public String getParent() {
                    return parent;
                }

                public List setParent(String parent) {
                    this.parent = parent;
                    return this;
                }

                public Integer getPageSize() {
                    return pageSize;
                }

                public List setPageSize(Integer pageSize) {
                    this.pageSize = pageSize;
                    return this;
                }

                public String getPageToken() {
                    return pageToken;
                }

                public List setPageToken(String pageToken) {
                    this.pageToken = pageToken;
                    return this;
                }

                @Override
                public List setFields(String fields) {
                    return (List) super.setFields(fields);
                }

                @Override
                public List set(String parameterName, Object value) {
                    return (List) super.set(parameterName, value);
                }
            }

            public class Patch extends AndroidManagementRequest<com.google.api.services.androidmanagement.v1.model.Device> {
                private static final String REST_PATH = "v1/{+name}";

                @Key
                private String name;

                @Key
                private String updateMask;

                protected Patch(String name, com.google.api.services.androidmanagement.v1.model.Device content) {
                    super(AndroidManagement.this, "PATCH", REST_PATH, content, com.google.api.services.androidmanagement.v1.model.Device.class);
                    this.name = Preconditions.checkNotNull(name, "Required parameter name must be specified.");
                }

                public String getName() {
                    return name;
                }

                public Patch setName(String name) {
                    this.name = name;
                    return this;
                }

                public String getUpdateMask() {
                    return updateMask;
                }

                public Patch setUpdateMask(String updateMask) {
                    this.updateMask = updateMask;
                    return this;
                }

                @Override
                public Patch setFields(String fields) {
                    return (Patch) super.setFields(fields);
                }

                @Override
                public Patch set(String parameterName, Object value) {
                    return (Patch) super.set(parameterName, value);
                }
            }

            public class Delete extends AndroidManagementRequest<Empty> {
                private static final String REST_PATH = "v1/{+name}";

                @Key
                private String name;

                @Key
                private java.util.List<String> wipeDataFlags;

                @Key
                private String wipeReasonMessage;

                protected Delete(String name) {
                    super(AndroidManagement.this, "DELETE", REST_PATH, null, Empty.class);
                    this.name = Preconditions.checkNotNull(name, "Required parameter name must be specified.");
                }

                public String getName() {
                    return name;
                }

                public Delete setName(String name) {
                    this.name = name;
                    return this;
                }

                public java.util.List<String> getWipeDataFlags() {
                    return wipeDataFlags;
                }

                public Delete setWipeDataFlags(java.util.List<String> wipeDataFlags) {
                    this.wipeDataFlags = wipeDataFlags;
                    return this;
                }

                public String getWipeReasonMessage() {
                    return wipeReasonMessage;
                }

                public Delete setWipeReasonMessage(String wipeReasonMessage) {
                    this.wipeReasonMessage = wipeReasonMessage;
                    return this;
                }

                @Override
                public Delete setFields(String fields) {
                    return (Delete) super.setFields(fields);
                }

                @Override
                public Delete set(String parameterName, Object value) {
                    return (Delete) super.set(parameterName, value);
                }
            }

            public class IssueCommand extends AndroidManagementRequest<com.google.api.services.androidmanagement.v1.model.Operation> {
                private static final String REST_PATH = "v1/{+name}:issueCommand";

                @Key
                private String name;

                protected IssueCommand(String name, com.google.api.services.androidmanagement.v1.model.Command content) {
                    super(AndroidManagement.this, "POST", REST_PATH, content, com.google.api.services.androidmanagement.v1.model.Operation.class);
                    this.name = Preconditions.checkNotNull(name, "Required parameter name must be specified.");
                }

                public String getName() {
                    return name;
                }

                public IssueCommand setName(String name) {
                    this.name = name;
                    return this;
                }

                @Override
                public IssueCommand setFields(String fields) {
                    return (IssueCommand) super.setFields(fields);
                }

                @Override
                public IssueCommand set(String parameterName, Object value) {
                    return (IssueCommand) super.set(parameterName, value);
                }
            }
        }

        public class Policies {

            public Get get(String name) {
                return new Get(name);
            }

            public Patch patch(String name, com.google.api.services.androidmanagement.v1.model.Policy content) {
                return new Patch(name, content);
            }

            public class Get extends AndroidManagementRequest<com.google.api.services.androidmanagement.v1.model.Policy> {
                private static final String REST_PATH = "v1/{+name}";

                @Key
                private String name;

                protected Get(String name) {
                    super(AndroidManagement.this, "GET", REST_PATH, null, com.google.api.services.androidmanagement.v1.model.Policy.class);
                    this.name = Preconditions.checkNotNull(name, "Required parameter name must be specified.");
                }

                public String getName() {
                    return name;
                }

                public Get setName(String name) {
                    this.name = name;
                    return this;
                }

                @Override
                public Get setFields(String fields) {
                    return (Get) super.setFields(fields);
                }

                @Override
                public Get set(String parameterName, Object value) {
                    return (Get) super.set(parameterName, value);
                }
            }

            public class Patch extends AndroidManagementRequest<com.google.api.services.androidmanagement.v1.model.Policy> {
                private static final String REST_PATH = "v1/{+name}";

                @Key
                private String name;

                @Key
                private String updateMask;

                protected Patch(String name, com.google.api.services.androidmanagement.v1.model.Policy content) {
                    super(AndroidManagement.this, "PATCH", REST_PATH, content, com.google.api.services.androidmanagement.v1.model.Policy.class);
                    this.name = Preconditions.checkNotNull(name, "Required parameter name must be specified.");
                }

                public String getName() {
                    return name;
                }

                public Patch setName(String name) {
                    this.name = name;
                    return this;
                }

                public String getUpdateMask() {
                    return updateMask;
                }

                public Patch setUpdateMask(String updateMask) {
                    this.updateMask = updateMask;
                    return this;
                }

                @Override
                public Patch setFields(String fields) {
                    return (Patch) super.setFields(fields);
                }

                @Override
                public Patch set(String parameterName, Object value) {
                    return (Patch) super.set(parameterName, value);
                }
            }
        }
    }

    public class ProvisioningInfo {

        public Get get(String name) {
            return new Get(name);
        }

        public class Get extends AndroidManagementRequest<com.google.api.services.androidmanagement.v1.model.ProvisioningInfo> {
            private static final String REST_PATH = "v1/{+name}";

            @Key
            private String name;

            protected Get(String name) {
                super(AndroidManagement.this, "GET", REST_PATH, null, com.google.api.services.androidmanagement.v1.model.ProvisioningInfo.class);
                this.name = Preconditions.checkNotNull(name, "Required parameter name must be specified.");
            }

            public String getName() {
                return name;
            }

            public Get setName(String name) {
                this.name = name;
                return this;
            }

            @Override
            public Get setFields(String fields) {
                return (Get) super.setFields(fields);
            }

            @Override
            public Get set(String parameterName, Object value) {
                return (Get) super.set(parameterName, value);
            }
        }
    }

    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
            setBatchPath(DEFAULT_BATCH_PATH);
        }

        @Override
        public AndroidManagement build() {
            return new AndroidManagement(this);
        }

        @Override
        public Builder setRootUrl(String rootUrl) {
            return (Builder) super.setRootUrl(rootUrl);
        }

        @Override
        public Builder setServicePath(String servicePath) {
            return (Builder) super.setServicePath(servicePath);
        }

        @Override
        public Builder setBatchPath(String batchPath) {
            return (Builder) super.setBatchPath(batchPath);
        }

        @Override
        public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
            return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
        }

        @Override
        public Builder setApplicationName(String applicationName) {
            return (Builder) super.setApplicationName(applicationName);
        }

        /**
         * No request in this stub runs a pattern check, so unlike the public client this flag
         * changes nothing for them.
         */
        @Override
        public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
            return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
        }

        @Override
        public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
            return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
        }

        @Override
        public Builder setSuppressAllChecks(boolean suppressAllChecks) {
            return (Builder) super.setSuppressAllChecks(suppressAllChecks);
        }
    }
}
