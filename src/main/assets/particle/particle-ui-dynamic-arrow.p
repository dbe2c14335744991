{"loop":true,"region":"ic-tutorial-arrow","size":48,"move":[0,1]}
