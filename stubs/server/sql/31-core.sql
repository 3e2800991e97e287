-- The fixed session token of the demo account carried by the app asset login.json (the wizard's offline
-- "switch to demo" uses that login reply as its session).
INSERT INTO usertoken(token, userid) VALUES ('demo0000000000000000000000000000', 'U9');
