CREATE VIRTUAL TABLE organization_fts USING fts4(name);
INSERT INTO organization_fts(docid, name) SELECT id, name FROM organization;
