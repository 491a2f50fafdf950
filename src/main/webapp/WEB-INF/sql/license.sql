-- Tables of the licensing web application
create table LIC_USER (USER_ID integer primary key, FIRST_NAME varchar(64), LAST_NAME varchar(64), EMAIL varchar(128), COMPANY varchar(128));
create table LIC_EMAIL_TEMPLATE (ENTITY varchar(32) not null, STATUS_CODE integer not null, SUBJECT varchar(256), BODY varchar(4000), primary key (ENTITY, STATUS_CODE));
create table LIC_LICENSE (ORDER_ID varchar(32), LICENSE_FILE varchar(256));
